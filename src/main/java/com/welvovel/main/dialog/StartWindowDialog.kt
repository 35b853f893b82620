/*
 * Shows the dialog_window_tips layout as a centered, full-width dialog styled with dialogTips; it
 * sets no click listeners of its own.
 */
package com.welvovel.main.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.welvovel.main.R

class StartWindowDialog : Dialog {
    public constructor(context: Context) : super(context, R.style.dialogTips) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_window_tips)

        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity= Gravity.CENTER
        window!!.attributes = lp
    }

}
