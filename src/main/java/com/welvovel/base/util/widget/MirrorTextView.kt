/*
 * Text view that can draw its text flipped left to right. setMirror stores the flag and
 * invalidates so that onDraw runs again.
 */
package com.welvovel.base.util.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MirrorTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    var mMirror = false
    fun setMirror(mirror: Boolean) {
        mMirror = mirror
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (mMirror) {
            // The shift by width comes first so the flipped text lands back inside the view
            // bounds.
            canvas.translate(width.toFloat(), 0f) //平移
            canvas.scale(-1f, 1f) //镜像
            super.onDraw(canvas)
        } else {
            super.onDraw(canvas)
        }
    }
}
