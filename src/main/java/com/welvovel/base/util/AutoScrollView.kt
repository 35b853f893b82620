/*
 * A ScrollView whose step is scrollBy(0, 1), so text drifts upward; AutoScrolling supplies the
 * controls.
 */
package com.welvovel.base.util

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** Scrolls its content up by one pixel every speed milliseconds while auto scrolling. */
class AutoScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs), AutoScrolling {
    override val scroller = AutoScroller(this) { scrollBy(0, 1) }
}
