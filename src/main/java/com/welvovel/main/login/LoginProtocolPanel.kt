/*
 * Builds a compound view that inflates view_login_protocol into itself: an agreement checkbox,
 * plain labels and two link texts. All three constructors go through initialize. It binds the
 * lateinit children and makes each link open BaseH5Activity with "title" and "url" extras, taking
 * the addresses from AppConfig. Callers gate actions on isChecked and may recolor the text with
 * setColor. Both methods are safe to call once constructed, because every constructor binds the
 * views first.
 */
package com.welvovel.main.login

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.welvovel.base.AppConfig
import com.welvovel.base.ui.BaseH5Activity
import com.welvovel.main.R

/**
 * @约定用户协议
 */

class LoginProtocolPanel : FrameLayout {

    /**
     * This is the construction context, kept so the click listeners can start the H5 activity from
     * it.
     */
    private lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        this.initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.initialize(context)
    }

    private lateinit var tv_label1: TextView
    private lateinit var service_agreement: TextView
    private lateinit var tv_label2: TextView
    private lateinit var user_agreement: TextView
    private lateinit var agreement: CheckBox
    private fun initialize(context: Context) {
        this.mContext = context
        // Passing this as the root attaches the inflated children directly, so the findViewById
        // calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.view_login_protocol, this)
        tv_label1=findViewById(R.id.tv_label1)
        service_agreement=findViewById(R.id.service_agreement)
        tv_label2=findViewById(R.id.tv_label2)
        user_agreement=findViewById(R.id.user_agreement)
        agreement=findViewById(R.id.agreement)

        service_agreement.setOnClickListener {
            val intent = Intent(mContext, BaseH5Activity::class.java)
            intent.putExtra("title","用户协议")
            intent.putExtra("url",AppConfig.SERVICE_PROTOCOL)
            mContext.startActivity(intent)
        }

        user_agreement.setOnClickListener {
            val intent = Intent(mContext, BaseH5Activity::class.java)
            intent.putExtra("title","隐私政策")
            intent.putExtra("url",AppConfig.PRIVATE_PROTOCOL)
            mContext.startActivity(intent)
        }
    }

    /**
     * Recolors only the four text views; the checkbox keeps its own styling.
     */
    fun setColor(color: Int){
        tv_label1.setTextColor(color)
        service_agreement.setTextColor(color)
        tv_label2.setTextColor(color)
        user_agreement.setTextColor(color)
    }

    /**
     * Reads the checkbox state at call time; nothing is cached.
     */
    fun isChecked(): Boolean {
        return agreement.isChecked;
    }

}
