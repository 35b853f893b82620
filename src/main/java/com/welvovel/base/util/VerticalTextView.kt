/*
 * Lays text out as vertical columns of fontSpacing-sized cells. It recomputes the columns from the
 * height in both onMeasure and onDraw, so the measured width matches what is drawn.
 */
package com.welvovel.base.util

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Draws its text top to bottom in columns, left to right; a line break starts a new column.
 */
class VerticalTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private fun columns(height: Int): List<String> {
        val cell = paint.fontSpacing
        // Rows per column fill the height less vertical padding, at least one. For example, height
        // 400, no padding and fontSpacing 40 give 10, so a 25-character line splits into columns
        // of 10, 10 and 5. Height 0 keeps each line whole.
        val perColumn = if (height > 0) ((height - paddingTop - paddingBottom) / cell).toInt().coerceAtLeast(1) else Int.MAX_VALUE
        return text.toString().split('\n').flatMap { line -> if (line.isEmpty()) listOf("") else line.chunked(perColumn) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val width = columns(height).size * paint.fontSpacing + paddingLeft + paddingRight
        setMeasuredDimension(width.toInt(), height)
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = currentTextColor
        val cell = paint.fontSpacing
        // Each character's baseline sits one descent above the bottom of its cell, which keeps the
        // glyph inside its row.
        columns(height).forEachIndexed { column, chars ->
            chars.forEachIndexed { row, c ->
                canvas.drawText(c.toString(), paddingLeft + column * cell, paddingTop + (row + 1) * cell - paint.descent(), paint)
            }
        }
    }
}
