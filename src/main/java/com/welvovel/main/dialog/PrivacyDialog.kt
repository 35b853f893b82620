/*
 * Shows a centered, full-width consent dialog whose body text is built from five pieces. Two of
 * the pieces are tappable links that open BaseH5Activity with a title and a URL from AppConfig.
 * onCreate sets the layout and the window width, then initData appends the pieces in order to
 * tv_content and turns on link handling.
 */
package com.welvovel.main.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welvovel.base.AppConfig
import com.welvovel.base.ui.BaseH5Activity
import com.welvovel.main.R

class PrivacyDialog : Dialog {

    constructor(context: Context) : super(context, R.style.dialogTips) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity= Gravity.CENTER
        window!!.attributes = lp

        initData()
    }

    private fun initData(){
        val tvSt1 = SpannableString("欢迎您使用我们的产品与服务，在您开始使用本软件前请仔细审核阅读、充分理解“用户协议”与“隐私政策”条款。我们会涉及录音、内存访问等权限，具体请您查阅")
        val tvSt2 = SpannableString("《用户协议》").apply {
            // The span runs from 0 to the string's own length, so the whole bracketed title is
            // tappable; SPAN_EXCLUSIVE_EXCLUSIVE stops text appended later from joining the link.
            setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    val intent = Intent(context, BaseH5Activity::class.java)
                    intent.putExtra("title", "用户协议")
                    intent.putExtra("url", AppConfig.SERVICE_PROTOCOL)
                    context.startActivity(intent)
                }

                // Recolours the link with text_yel and removes the underline that ClickableSpan
                // would otherwise draw.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = context.resources.getColor(R.color.text_yel)
                    ds.setUnderlineText(false)
                }
            }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val tvSt3 = SpannableString("、").apply {}
        val tvSt4 = SpannableString("《隐私政策》").apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    val intent = Intent(context, BaseH5Activity::class.java)
                    intent.putExtra("title", "隐私政策")
                    intent.putExtra("url", AppConfig.PRIVATE_PROTOCOL)
                    context.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = context.resources.getColor(R.color.text_yel)
                    ds.setUnderlineText(false)
                }
            }, 0, tvSt2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val tvSt5 = SpannableString("。如您同意，请点击“同意并继续”。").apply {}

        // The order of these appends sets the reading order: intro, agreement link, separator,
        // privacy link, then the closing request to tap the agree button.
        findViewById<TextView>(R.id.tv_content).append(tvSt1)
        findViewById<TextView>(R.id.tv_content).append(tvSt2)
        findViewById<TextView>(R.id.tv_content).append(tvSt3)
        findViewById<TextView>(R.id.tv_content).append(tvSt4)
        findViewById<TextView>(R.id.tv_content).append(tvSt5)

        // Without LinkMovementMethod the TextView would draw the spans but never pass taps to
        // their onClick.
        findViewById<TextView>(R.id.tv_content).movementMethod=LinkMovementMethod.getInstance()


    }

}
