package com.solrafen.snappii.speechtotext

/**
 * Makes a bar follow the loudness of the speech: each frame it goes a third of the way to the
 * height of the last level heard (0 to 10 dB fill the bar); stopped, it is a dot again.
 */
class BarRmsAnimator(private val bar: SpeechBar) : BarParamsAnimator {
    private var started = false
    private var target = bar.minHeight

    override fun start() {
        started = true
    }

    override fun stop() {
        started = false
        target = bar.minHeight
        bar.height = bar.minHeight
    }

    override fun animate() {
        if (started) {
            // E.g. height 20, target 90: 43.3, then 58.9, nearing 90 without reaching it.
            bar.height += (target - bar.height) / 3
        }
    }

    fun onRmsChanged(rms: Float) {
        // rms 5 with heights 20 to 160 gives 90; values below 0 or above 10 are clamped.
        target = bar.minHeight + (bar.maxHeight - bar.minHeight) * rms.coerceIn(0f, 10f) / 10f
    }
}
