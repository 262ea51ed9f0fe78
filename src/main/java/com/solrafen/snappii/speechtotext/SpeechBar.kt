package com.solrafen.snappii.speechtotext

import android.graphics.RectF

/**
 * One bar of the speech level: centred at x, y, radius wide on each side, from its idle height
 * (a dot) up to maxHeight.
 */
class SpeechBar(private val x: Float, private val y: Float, val radius: Float, val maxHeight: Float) {
    val minHeight = radius * 2
    val rect = RectF()
    var height = minHeight
        set(value) {
            field = value
            rect.set(x - radius, y - value / 2, x + radius, y + value / 2)
        }

    /**
     * A property initializer skips the setter, so this is what first sets rect.
     */
    init {
        height = minHeight
    }
}
