/*
 * Shows a centered, full-width dialog with two buttons: the copy button puts the text of tv_url on
 * the system clipboard as plain text labelled "pcEditUrl", and the close button dismisses the
 * dialog. onCreate inflates the layout, sizes the window and fetches the clipboard service before
 * it wires the click listeners, so both lateinit fields are set before any click can read them.
 */
package com.welvovel.main.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.welvovel.base.util.ToastUtil
import com.welvovel.main.R

class PcEditDialog : Dialog {
    lateinit var mClipboardManager: ClipboardManager
    lateinit var mClipData: ClipData
    public constructor(context: Context) : super(context, R.style.dialogTips) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pc_edit)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity= Gravity.CENTER
        window?.setAttributes(lp)
        mClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        viewClick()
    }

    private fun viewClick() {
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            // A new clip is built on every tap, so it always holds the URL text as shown at that
            // moment.
            mClipData = ClipData.newPlainText(
                "pcEditUrl",
                findViewById<TextView>(R.id.tv_url).text.toString()
            );
            mClipboardManager.setPrimaryClip(mClipData);
            ToastUtil.show("复制成功")
        }
    }

}
