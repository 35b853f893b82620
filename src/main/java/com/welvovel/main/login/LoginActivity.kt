/*
 * Runs a WeChat login screen. Tapping the WeChat button first checks the agreement box in
 * LoginProtocolPanel, then sends a SendAuth request through the WeChat SDK. The auth code comes
 * back as a String on LiveEventBus under LOGIN_WX and is passed to LoginViewModel.getWechatToken.
 * When userInfo emits, the screen closes and MainActivity starts. While the firstInstall
 * preference is false, a PrivacyDialog is shown on every launch: accepting stores the flag, and
 * declining closes this activity.
 */
package com.welvovel.main.login

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import com.welvovel.base.BaseApp
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.util.ToastUtil
import com.welvovel.base.util.getSpValue
import com.welvovel.base.util.putSpValue
import com.welvovel.main.MainActivity
import com.welvovel.main.R
import com.welvovel.main.dialog.PrivacyDialog
import com.welvovel.base.util.bus.LOGIN_WX
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class LoginActivity : BaseVmActivity<LoginViewModel>(){
    override fun getLayoutId(): Int {
        return  R.layout.activity_login
    }

    override fun getLightMode(): Boolean {
        return true
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.btn_wechat).setOnClickListener {
          // If the protocol box is not ticked, validatePermission shows a toast and nothing else
          // happens.
          if(validatePermission()){
              BaseApp.initId()
              val api: IWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true)
              // Without the WeChat client installed, the user only gets a toast and no auth
              // request is sent.
              if(!api.isWXAppInstalled){
                  ToastUtil.show("您的设备未安装微信客户端！")
              }else{
                  val req = SendAuth.Req()
                  req.scope = "snsapi_userinfo"
                  req.state = "wechat_sdk_demo_test"
                  api.sendReq(req)
              }
          }

        }
        // The default is false, so the dialog appears on every launch until tv_sure in exitConfirm
        // writes true.
        if(!getSpValue(this,"firstInstall",false)){
            exitConfirm()
        }
    }

    override fun viewModelClass(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    override fun observe() {
        super.observe()
        // The code is forwarded to the view model, which fetches the token and profile and calls
        // the login endpoint.
        LiveEventBus.get(LOGIN_WX, String::class.java).observe(this, Observer {
            mViewModel.getWechatToken(it)
        })
        // Any emitted LoginBean counts as success. This screen is finished before MainActivity
        // starts.
        mViewModel.userInfo.observe(this, Observer {
            finish()
            startActivity(Intent(this,MainActivity::class.java))
        })
    }

    /**
     * 权限验证
     */
    private fun validatePermission(): Boolean {
        return if (!findViewById<LoginProtocolPanel>(R.id.protocolpanel).isChecked()) {
            ToastUtil.show("请先阅读并同意用户协议和隐私政策")
            false
        } else {
            true
        }
    }

    fun exitConfirm (){
        val exitDialog = PrivacyDialog(this)
        exitDialog.show()
        exitDialog.findViewById<TextView>(R.id.tv_sure).setOnClickListener{
            putSpValue(this,"firstInstall",true);
            exitDialog.dismiss()
        }
        // Declining does not write firstInstall, so the dialog returns on the next launch.
        exitDialog.findViewById<TextView>(R.id.tv_logout).setOnClickListener{
            exitDialog.dismiss()
            finish()
        }
    }//end exitConfirm
}
