/*
 * Shows a fixed-size, centred dialog with a title, a message, an optional input row and confirm
 * and cancel buttons. onActivityCreated looks up the views from dialog_input and fills them from
 * the argument getters. It then wires both buttons. Each button passes its own view id and the
 * current input text to mListener and then dismisses the dialog.
 */
package com.welvovel.base.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.welvovel.base.R
import com.welvovel.base.ext.toPx

/**
 * style picks the layout variant; an empty title or message hides its view. The texts and style
 * are kept in the arguments, so the framework can build the dialog again (no-argument
 * constructor) after a rotation or a process restore.
 */
class InputDialogFragment() : AbsDialogFragment() {
    constructor(
            positiveText: String,
            cancelText: String,
            style: Int,
            title: String = "",
            message: String = "") : this() {
        // These keys must match the ones the getters below read, or the getters fall back to their
        // defaults.
        arguments = Bundle().apply {
            putString("positiveText", positiveText)
            putString("cancelText", cancelText)
            putInt("style", style)
            putString("title", title)
            putString("message", message)
        }
    }
    /**
     * requireArguments throws IllegalStateException if no arguments were set, so creating the
     * fragment with the bare constructor and showing it fails here.
     */
    private val positiveText get() = requireArguments().getString("positiveText", "")
    private val cancelText get() = requireArguments().getString("cancelText", "")
    /**
     * getInt returns 0 when the key is missing, which matches neither style constant, so the input
     * row stays visible.
     */
    private val style get() = requireArguments().getInt("style")
    private val title get() = requireArguments().getString("title", "")
    private val message get() = requireArguments().getString("message", "")
    companion object {
        val STYLE_CONFIRM_ONLY = 1 //只显示确认一个按钮，唯一不需要显示输入框的
        val STYLE_INPUT_ONE = 3 //输入一个参数
    }
    override fun getLayoutId(): Int {
        return R.layout.dialog_input
    }

    override fun getDialogStyle(): Int {
        return R.style.dialog2
    }

    override fun setWindowAttributes(window: Window?) {
        // Assumes the dialog already has a window, since the non-null assertion throws otherwise.
        val attributes = window!!.attributes
        attributes.width = toPx(300).toInt()
        attributes.height = toPx(180).toInt()
        attributes.gravity= Gravity.CENTER
        window.attributes=attributes
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvMessage = findViewById<TextView>(R.id.tv_message)
        val tvEnter = findViewById<TextView>(R.id.tv_enter)
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        val llInputContainer = findViewById<LinearLayout>(R.id.ll_input_container)
        val llPrice = findViewById<LinearLayout>(R.id.ll_price)
        val etPrice = findViewById<EditText>(R.id.et_price)
        // The safe calls skip any id that the inflated layout does not contain.
        tvTitle?.text = title
        tvMessage?.text = message
        tvEnter?.text = positiveText
        tvCancel?.text = cancelText
        if (title.isEmpty()) {
            tvTitle?.visibility = View.GONE
        }
        if (message.isEmpty()) {
            tvMessage?.visibility = View.GONE
        }
        // Only STYLE_CONFIRM_ONLY hides the input row; every other style value leaves it shown.
        if (style == STYLE_CONFIRM_ONLY) {
            llInputContainer?.visibility = View.GONE
        } else if (style == STYLE_INPUT_ONE) {

        }
        tvEnter?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // If et_price is not found, the chained call yields null and toString turns it
                // into the text "null".
                mListener?.onClick(R.id.tv_enter,etPrice?.text.toString(),null)
                dismiss()
            }

        })
        tvCancel?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Cancel reports the input text too, so the listener must tell the buttons apart
                // by the id.
                mListener?.onClick(R.id.tv_cancel,etPrice?.text.toString(),null)
                dismiss()
            }

        })
    }

    override fun canCancel(): Boolean {
        return true
    }

}
