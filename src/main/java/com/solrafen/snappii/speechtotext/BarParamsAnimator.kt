package com.solrafen.snappii.speechtotext

/**
 * Moves the bars of the speech level, one step a frame while started.
 */
interface BarParamsAnimator {
    fun start()

    fun stop()

    /**
     * Called once a frame by the drawing view.
     */
    fun animate()
}
