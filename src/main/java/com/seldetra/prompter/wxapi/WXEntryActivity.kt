/*
 * Receives WeChat SDK callbacks for login authorisation. Both onCreate and onNewIntent pass the
 * launching intent to the SDK, which calls onResp back on this activity. A successful response
 * with no transaction is taken as an auth result, and its code is posted on the LOGIN_WX bus
 * channel. Every path through onResp finishes the activity.
 */
package com.seldetra.prompter.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.welvovel.base.AppConfig.WX_ID
import com.welvovel.base.util.ToastUtil
import com.welvovel.base.util.bus.LOGIN_WX
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity  : AppCompatActivity(), IWXAPIEventHandler {

    private var wxapi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wxapi = WXAPIFactory.createWXAPI(this, WX_ID)
        wxapi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls see this launch, not the first
        // one.
        setIntent(intent)
        wxapi?.handleIntent(intent, this)
    }

    override fun onResp(baseResp: BaseResp) {
        // A non-OK result shows a toast and closes without posting anything, so login listeners
        // get no event on failure.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            ToastUtil.show("微信授权失败")
            finish()
            return
        }

        // Responses with no transaction are cast to SendAuth.Resp, while those with one are closed
        // with no further handling.
        if (baseResp.transaction == null) {
            // Hand the auth code to the login flow
            LiveEventBus.get(LOGIN_WX, String::class.java).post((baseResp as SendAuth.Resp).code)
            finish()
        } else {
            finish()
        }
    }

    override fun onReq(baseReq: BaseReq) {

    }
}
