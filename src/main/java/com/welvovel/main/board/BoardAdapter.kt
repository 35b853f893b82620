/*
 * An adapter that paints each item_color cell with the color AppConfig.getColor gives for that
 * item's key.
 */
package com.welvovel.main.board

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvovel.base.AppConfig
import com.welvovel.main.R

class BoardAdapter : BaseQuickAdapter<Int?, BaseViewHolder>(R.layout.item_color) {
    override fun convert(helper: BaseViewHolder, item: Int?) {
        val imageview =
            helper.getView<View>(R.id.imageview)
        // A null item throws here, and the result of getColor is used as a color resource id.
        imageview.setBackgroundColor(mContext.resources.getColor(AppConfig.getColor(item!!)))
    }
}
