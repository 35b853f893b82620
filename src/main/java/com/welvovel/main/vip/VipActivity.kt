/*
 * VIP purchase screen. initData asks VipViewModel for the products and the pay notes, and observe
 * fills the list and the notes. The pay button sends the checked product to getPayInfo. The
 * PayBean reply becomes a WeChat PayReq. WeChat's result later arrives on the PAY_WX bus channel
 * and replaces this screen with the result screen.
 */
package com.welvovel.main.vip

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvovel.base.AppConfig
import com.welvovel.base.bean.PayBean
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.main.R
import com.welvovel.base.util.bus.PAY_WX

/**
 * VIP products (the first checked, a tap moves the check), the pay notes, and WeChat pay of the
 * checked product; WeChat's answer on "pay_wx" opens VipPayResultActivity.
 */
class VipActivity : BaseVmActivity<VipViewModel>() {
    private val adapter = VipAdapter()

    override fun getLayoutId(): Int = R.layout.activity_vip

    override fun getLightMode(): Boolean = true

    override fun viewModelClass(): Class<VipViewModel> = VipViewModel::class.java

    override fun initView() {
        setHeadTitle("开通会员")
        findViewById<RecyclerView>(R.id.rv_price).apply {
            layoutManager = LinearLayoutManager(this@VipActivity)
            adapter = this@VipActivity.adapter
        }
        adapter.setOnItemClickListener { _, _, position -> adapter.setCheckPos(position) }
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            // mPostion is the adapter's checked index. getOrNull skips the order while the list is
            // empty or the index is out of range.
            adapter.data.getOrNull(adapter.mPostion)?.let { mViewModel.getPayInfo(it) }
        }
    }

    override fun initData() {
        mViewModel.getList()
        mViewModel.getPayKnown()
    }

    override fun observe() {
        mViewModel.dataList.observe(this, Observer { adapter.setNewData(it) })
        mViewModel.payKnown.observe(this, Observer {
            findViewById<TextView>(R.id.tv_known_title).text = it.title
            findViewById<TextView>(R.id.tv_known).text = it.content
        })
        mViewModel.payInfo.observe(this, Observer { payWechat(it) })
        // Code 0 counts as success and any other code as failure. finish removes this screen so
        // the result screen takes its place.
        LiveEventBus.get(PAY_WX, Int::class.javaObjectType).observe(this, Observer {
            startActivity(Intent(this, VipPayResultActivity::class.java).putExtra("status", it == 0))
            finish()
        })
    }

    private fun payWechat(bean: PayBean) {
        val req = PayReq()
        req.appId = bean.appId
        req.partnerId = bean.partnerId
        req.prepayId = bean.prepay_id
        // The fixed package value that WeChat's app-pay request expects; the other fields are
        // copied from the server's signed order.
        req.packageValue = "Sign=WXPay"
        req.nonceStr = bean.nonceStr
        req.timeStamp = bean.timeStamp
        req.sign = bean.paySign
        WXAPIFactory.createWXAPI(this, AppConfig.WX_ID).sendReq(req)
    }
}
