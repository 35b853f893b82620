/*
 * Binds one prompter to the item_prompter row, showing its title, creation time, a character count
 * with an estimated reading time, and the content. It registers clicks on the float, panel, delete
 * and edit views for the adapter's child-click handling. It also shows or hides the delete and
 * edit icons for each item.
 */
package com.welvovel.main.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvovel.base.bean.PrompterBean
import com.welvovel.main.R

class HomeAdapter : BaseQuickAdapter<PrompterBean, BaseViewHolder>(R.layout.item_prompter) {
    override fun convert(helper: BaseViewHolder, item: PrompterBean) {
        helper.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_time, item.create_time)
            .setText(
                R.id.tv_count,
                "${item.content.length} 字 约${item.content.length / 2} 秒"
            )
            .setText(R.id.tv_content, item.content)
            .addOnClickListener(R.id.tv_float)
            .addOnClickListener(R.id.tv_panel)
            .addOnClickListener(R.id.iv_delete)
            .addOnClickListener(R.id.iv_edit)
        // The built-in prompter (id "0") cannot be deleted or edited
        if (item.id == "0") {
            helper.setGone(R.id.iv_delete, false)
            helper.setGone(R.id.iv_edit, false)
        } else {
            // This branch shows the icons again, because a reused row may have hidden them for the
            // built-in item.
            helper.setGone(R.id.iv_delete, true)
            helper.setGone(R.id.iv_edit, true)
        }
    }
}
