// Stand-in for fenggit's FloatWindow (not served): shows a view over other apps through
// WindowManager, at a start location and size, optionally dragged by touch.
package com.fenggit.floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

class FloatWindow private constructor(private val builder: With) {
    private val windowManager = builder.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val params = WindowManager.LayoutParams().apply {
        type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        format = PixelFormat.RGBA_8888
        gravity = Gravity.LEFT or Gravity.TOP
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            if (builder.modality) 0 else WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        x = builder.x
        y = builder.y
        width = builder.width
        height = builder.height
        alpha = builder.alpha
    }
    var isShowing = false
        private set

    companion object {
        fun checkFloatPermission(context: Context): Boolean = Settings.canDrawOverlays(context)
    }

    init {
        if (builder.moveAble) drag(builder.view)
    }

    fun show() {
        if (!isShowing) windowManager.addView(builder.view, params)
        isShowing = true
    }

    fun hidden() {
        if (isShowing) windowManager.removeView(builder.view)
        isShowing = false
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun drag(view: View) {
        var lastX = 0f
        var lastY = 0f
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    params.x += (event.rawX - lastX).toInt()
                    params.y += (event.rawY - lastY).toInt()
                    lastX = event.rawX
                    lastY = event.rawY
                    if (isShowing) windowManager.updateViewLayout(view, params)
                }
            }
            true
        }
    }

    class With(val context: Context, view: View?) {
        val view: View = view ?: throw IllegalArgumentException("FloatWindow needs a view")
        var autoAlign = true
        var modality = true
        var moveAble = false
        var alpha = 1f
        var x = 0
        var y = 0
        var width = WindowManager.LayoutParams.WRAP_CONTENT
        var height = WindowManager.LayoutParams.WRAP_CONTENT

        fun setAutoAlign(value: Boolean) = apply { autoAlign = value }
        fun setModality(value: Boolean) = apply { modality = value }
        fun setMoveAble(value: Boolean) = apply { moveAble = value }
        fun setAlpha(value: Float) = apply { alpha = value }
        fun setStartLocation(x: Int, y: Int) = apply { this.x = x; this.y = y }
        fun setWidth(value: Int) = apply { width = value }
        fun setHeight(value: Int) = apply { height = value }
        fun create() = FloatWindow(this)
    }
}
