/*
 * Fans each animator call out to one BarRmsAnimator per SpeechBar, so all bars start, stop,
 * animate and react to loudness together.
 */
package com.solrafen.snappii.speechtotext

import java.util.ArrayList

class RmsAnimator(speechBars: List<SpeechBar>) : BarParamsAnimator {

    private val barAnimators: MutableList<BarRmsAnimator>

    /**
     * The animator list is built once, in the order of the given bars; bars added to the source
     * list later are not animated.
     */
    init {
        barAnimators = ArrayList()
        for (bar in speechBars) {
            barAnimators.add(BarRmsAnimator(bar))
        }
    }

    override fun start() {
        for (barRmsAnimator in barAnimators) {
            barRmsAnimator.start()
        }
    }

    override fun stop() {
        for (barRmsAnimator in barAnimators) {
            barRmsAnimator.stop()
        }
    }

    override fun animate() {
        for (barRmsAnimator in barAnimators) {
            barRmsAnimator.animate()
        }
    }

    /**
     * Every bar gets the same rms value.
     */
    fun onRmsChanged(rms: Float) {
        for (barRmsAnimator in barAnimators) {
            barRmsAnimator.onRmsChanged(rms)
        }
    }
}
