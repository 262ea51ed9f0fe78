/*
 * Draws the speech level as one rounded bar per colour, laid out again whenever the view's size
 * changes. play() starts drawing, and onBeginningOfSpeech() makes an animator over the bars that
 * onRmsChanged() feeds. Each onDraw() steps the animator and asks for another frame until
 * onEndOfSpeech() or stop() drops it.
 */
package com.solrafen.snappii.speechtotext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The speech dialog's level: a row of coloured dots while listening, which grow into bars with
 * the loudness while the user speaks.
 */
class SpeechProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val colors = intArrayOf(Color.rgb(66, 133, 244), Color.rgb(219, 68, 55), Color.rgb(244, 180, 0),
            Color.rgb(15, 157, 88), Color.rgb(66, 133, 244))
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bars = ArrayList<SpeechBar>()
    private var animator: RmsAnimator? = null
    private var playing = false

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bars.clear()
        // For w=400 and h=160, the radius is 10 and the step is 50, so the five centres fall at
        // 100, 150, 200, 250 and 300, centred on 200.
        val radius = h / 16f
        val step = radius * 5
        val first = w / 2f - step * (colors.size - 1) / 2
        for (i in colors.indices) {
            bars.add(SpeechBar(first + step * i, h / 2f, radius, h.toFloat()))
        }
    }

    fun play() {
        playing = true
        invalidate()
    }

    fun stop() {
        playing = false
        onEndOfSpeech()
    }

    fun onBeginningOfSpeech() {
        // Only one animator exists at a time; level changes that arrive before speech begins are
        // dropped because none exists yet.
        if (animator == null) {
            animator = RmsAnimator(bars).also { it.start() }
        }
        invalidate()
    }

    fun onEndOfSpeech() {
        animator?.stop()
        animator = null
        invalidate()
    }

    fun onRmsChanged(rms: Float) {
        animator?.onRmsChanged(rms)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Until play() is called nothing is drawn, even while an animator runs.
        if (!playing) {
            return
        }
        animator?.animate()
        bars.forEachIndexed { i, bar ->
            paint.color = colors[i]
            canvas.drawRoundRect(bar.rect, bar.radius, bar.radius, paint)
        }
        // Redrawing again only while an animator exists makes this a frame loop that ends when
        // speech ends.
        if (animator != null) {
            invalidate()
        }
    }
}
