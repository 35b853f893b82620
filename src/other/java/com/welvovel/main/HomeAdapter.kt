/*
 * Binds each PrompterBean to an item_prompter row, and registers child click listeners that reach
 * the adapter's item-child click callback.
 */
package com.welvovel.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvovel.base.bean.PrompterBean

class HomeAdapter : BaseQuickAdapter<PrompterBean, BaseViewHolder>(R.layout.item_prompter) {

    override fun convert(helper: BaseViewHolder, item: PrompterBean) {
        // The count is integer division by two. For example, 121 characters shows "121 字 约60 秒".
        helper.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_time, item.create_time)
            .setText(
                R.id.tv_count,
                item.content.length.toString() + " 字 约" + item.content.length / 2 + " 秒"
            )
            .setText(R.id.tv_content, item.content)
            .addOnClickListener(R.id.tv_float)
            .addOnClickListener(R.id.tv_panel)
            .addOnClickListener(R.id.tv_ai)
            .addOnClickListener(R.id.iv_delete)
            .addOnClickListener(R.id.iv_edit, R.id.tv_start)

        // setGone(view, false) hides the view, so rows with id "0" have no delete or edit icon.
        if (item.id == "0") {
            helper.setGone(R.id.iv_delete, false)
            helper.setGone(R.id.iv_edit, false)
        } else {
            helper.setGone(R.id.iv_delete, true)
            helper.setGone(R.id.iv_edit, true)
        }

    }
}
