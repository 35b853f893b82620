/*
 * Receives WeChat SDK callbacks for payment. Both launch paths hand the intent to the SDK, which
 * calls onResp. Only pay-type responses are forwarded: their raw errCode goes out on the PAY_WX
 * bus channel and the activity finishes.
 */
package com.seldetra.prompter.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.welvovel.base.AppConfig.WX_ID
import com.welvovel.base.util.bus.PAY_WX
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    /**
     * Set in onCreate, which runs before any onNewIntent on this instance, so it is initialised
     * whenever handleIntent is called.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(this, WX_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onResp(baseResp: BaseResp) {
        // Other response types leave the activity open; javaObjectType posts the code as a boxed
        // Integer to match the channel's type.
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Hand the payment result code to the payment flow
            LiveEventBus.get(PAY_WX, Int::class.javaObjectType).post(baseResp.errCode)
            finish()
        }
    }

    override fun onReq(baseReq: BaseReq?) {

    }
}
