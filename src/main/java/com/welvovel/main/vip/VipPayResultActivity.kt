/*
 * Shows the outcome of a payment based on the boolean status extra. The result image, the message
 * and the look of a single button all switch between a success set and a failure set. On success
 * the button just closes the screen. On failure it closes the screen and opens VipActivity again
 * so the user can retry.
 */
package com.welvovel.main.vip

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.welvovel.base.ui.AbsActivity
import com.welvovel.main.R

class VipPayResultActivity : AbsActivity() {
    private var status: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_payresult;
    }

    override fun main(savedInstanceState: Bundle?) {
        setHeadTitle("")
        // A missing extra falls back to false, so a caller that passes no status gets the failure
        // layout.
        status = intent.getBooleanExtra("status", false)
        if (status) {
            findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_pay_suc)
            findViewById<TextView>(R.id.tv_status).text = "支付成功"
            findViewById<TextView>(R.id.btn_status).text = "返回首页"
            findViewById<TextView>(R.id.btn_status).setTextColor(resources.getColor(R.color.text_yel))
            findViewById<TextView>(R.id.btn_status).setBackgroundResource(R.drawable.shape_start_btn)
            // On success the button only finishes this activity, which returns to whatever screen
            // is below it on the back stack.
            findViewById<TextView>(R.id.btn_status).setOnClickListener {
                    finish()
            }
        } else {
            findViewById<ImageView>(R.id.image_status).setImageResource(R.mipmap.icon_pay_err)
            findViewById<TextView>(R.id.tv_status).text = "支付失败"
            findViewById<TextView>(R.id.btn_status).text = "重新支付"
            findViewById<TextView>(R.id.btn_status).setTextColor(resources.getColor(R.color.all_bg))
            findViewById<TextView>(R.id.btn_status).setBackgroundResource(R.drawable.selector_login_btn)
            findViewById<TextView>(R.id.btn_status).setOnClickListener {
                finish()
                // finish() only marks the activity for closing, so startActivity on the next line
                // still runs and opens a new VipActivity after this screen is gone.
                startActivity(Intent(this, VipActivity::class.java))
            }
        }
    }

    override fun getLightMode(): Boolean {
        return true
    }
}
