/*
 * A HorizontalScrollView whose step scrolls one pixel right, so content drifts left; AutoScrolling
 * supplies the controls.
 */
package com.welvovel.base.util

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/** AutoScrollView's horizontal twin: moves its content one pixel sideways every speed milliseconds. */
class AutoHScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs), AutoScrolling {
    override val scroller = AutoScroller(this) { scrollBy(1, 0) }
}
