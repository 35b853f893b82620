/*
 * Binds price items into rows and keeps exactly one row checked, chosen by mPostion. setCheckPos
 * changes the choice and redraws the whole list, so the old row and the new row both update.
 */
package com.welvovel.main.vip

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvovel.base.bean.PriceBean
import com.welvovel.main.R

class VipAdapter : BaseQuickAdapter<PriceBean, BaseViewHolder>(R.layout.item_price) {

    var mPostion: Int = 0

    override fun convert(helper: BaseViewHolder, item: PriceBean) {
        helper.setText(R.id.tv_title, item.product_name)
            .setText(R.id.tv_price, "￥ " + item.price)
            .setText(R.id.tv_info, item.remark)

        // The visibility of tv_info depends only on whether remark is empty.
        helper.setGone(R.id.tv_info, item.remark.isNotEmpty())

        val view = helper.getView<TextView>(R.id.tv_price_old)
        view.text = item.old_price

        //更新选择状态
        if (mPostion == helper.adapterPosition) {
            helper.setChecked(R.id.ctv, true)
            helper.setTextColor(R.id.tv_price, mContext.getColor(R.color.text_yel))
        }
        else {
            helper.setChecked(R.id.ctv, false)
            helper.setTextColor(R.id.tv_price, mContext.getColor(R.color.clr_e5))
        }
    }

    fun setCheckPos(pos:Int) {
        mPostion = pos
        notifyDataSetChanged()
    }
}
