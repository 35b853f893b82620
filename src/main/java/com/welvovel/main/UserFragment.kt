/*
 * Drives the profile tab: it sets up the header, routes every tappable row to one click handler,
 * and shows the avatar and nickname when a user is logged in. Each resume asks MainViewModel to
 * fetch VIP info, and the observer copies the result into the end-time label. Clicks open the VIP
 * screen, in-app web pages, settings or a WeChat share, or they ask for confirmation before
 * logging out. Logging out clears the stored user data, broadcasts a login-state change and opens
 * the login screen.
 */
package com.welvovel.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.welvovel.base.AppConfig
import com.welvovel.base.ui.AbsDialogFragment
import com.welvovel.base.ui.BaseH5Activity
import com.welvovel.base.ui.BaseVmFragment
import com.welvovel.base.ui.ComfirmDialogFragment
import com.welvovel.base.util.GlideUtil
import com.welvovel.base.util.clearSpValue
import com.welvovel.base.util.ToastUtil
import com.welvovel.main.login.LoginActivity
import com.welvovel.main.set.SetActivity
import com.welvovel.main.vip.VipActivity
import com.welvovel.base.util.bus.USER_LOGIN_STATE_CHANGED
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class UserFragment : BaseVmFragment<MainViewModel>(), View.OnClickListener {
    override fun viewModelClass(): Class<MainViewModel> = MainViewModel::class.java
    override fun getLayoutId(): Int = R.layout.fragment_notifications

    override fun initView() {
        view?.findViewById<TextView>(R.id.tv_head_title)?.text = "个人中心"
        view?.findViewById<ImageView>(R.id.iv_head_back)?.visibility = View.GONE
        // All ten listeners point at this fragment, and onClick tells them apart by view id, so a
        // new clickable row needs both a listener here and a matching branch in onClick.
        requireView().findViewById<TextView>(R.id.tv_qkt).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_cjwt).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_kfzx).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_yszc).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_yhxy).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_logout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_lyms).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_kthy).setOnClickListener(this)
        // The avatar and nickname are filled once, each time the view is built, and only for a
        // logged-in user; the !! relies on isLogin() being true only while userInfo is set.
        if (AppConfig.isLogin()) {
            val info = AppConfig.userInfo!!.info
            GlideUtil.loadImage(mContext, info.headimgurl,
                requireView().findViewById<ImageView>(R.id.iv_avatar),GlideUtil.getRoundAvatarOption())
            requireView().findViewById<TextView>(R.id.tv_nickname).text = info.nickname
        }
    }

    override fun observe() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed; only vip_name
        // is shown, and it goes into the tv_end_time label.
        mViewModel.vipInfo.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.tv_end_time).text = it.vip_name
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from VipActivity, so the observer in observe()
        // gets fresh VIP data each time the tab comes back.
        mViewModel.getVipInfo()
    }

    override fun onClick(v: View) {
        // While logged out, every click, logout and share included, returns here and does nothing
        // visible.
        if (!AppConfig.isLogin()) {
            return
        }
        when (v.id) {
        // Both VIP entry points lead to the same screen.
        R.id.tv_kthy, R.id.tv_qkt -> {
            startActivity(Intent(mContext, VipActivity::class.java))
        }
        R.id.ll_yhxy -> {
            // Each web-page branch differs only in the "title" and "url" extras it passes to
            // BaseH5Activity.
            var intent = Intent(mContext, BaseH5Activity::class.java).apply {
                putExtra("title", "用户协议")
                putExtra("url", "http://prompter.example/html/xieyi.html") }
            mContext.startActivity(intent)
        }
        R.id.ll_yszc -> {
            var intent = Intent(mContext, BaseH5Activity::class.java).apply {
                putExtra("title", "隐私政策")
                putExtra("url", "http://prompter.example/html/yinsi.html") }
            mContext.startActivity(intent)
        }
        R.id.ll_cjwt -> {
            var intent = Intent(mContext, BaseH5Activity::class.java).apply {
                putExtra("title", "意见反馈")
                putExtra("url", "http://prompter.example/html/help.html") }
            mContext.startActivity(intent)
        }
        R.id.ll_kfzx -> {
            var intent = Intent(mContext, BaseH5Activity::class.java).apply {
                putExtra("title", "客服中心")
                putExtra("url", "http://prompter.example/html/kefu.html") }
            mContext.startActivity(intent)
        }
        R.id.ll_share -> shareWechat()
        R.id.ll_setting -> {
            var intent = Intent(mContext, SetActivity::class.java)
            mContext.startActivity(intent)
        }
        R.id.ll_logout ->{
            // The arguments are the confirm label, the cancel label and the question shown; the
            // dialog is shown under a fixed tag in the child fragment manager.
            val fragment = ComfirmDialogFragment("确认", "取消", "确认退出当前账户吗?")
            if (!fragment.isAdded) {
                fragment.show(childFragmentManager, "JoinLiveDialogFragment")
            }
            fragment.setOnChildClickListener(object : AbsDialogFragment.OnChildViewClickListener{
                override fun onClick(childViewId: Int, obj: Any?, position: Any?) {
                    // Only the confirm button (tv_enter) acts; cancel and any other child id leave
                    // the user logged in.
                    if(childViewId == R.id.tv_enter) {
                        exit()
                    } else if (childViewId == R.id.tv_cancel) {

                    }
                }
            })
        }
          R.id.ll_lyms ->{
              ToastUtil.show("开发中")
          }

        else -> {}
    }
    }
    /**
     * Creates the API with an app id, then shows a toast if WeChat is not installed; otherwise it
     * sends a web-page card with a title, a description and the app logo as thumbnail.
     */
    fun shareWechat(){
        val api: IWXAPI = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true)
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getContext(), "您的设备未安装微信客户端！", Toast.LENGTH_SHORT).show()
        } else {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = "http://prompter.example/download/index.html"
            val msg = WXMediaMessage(webpage)
            msg.title = "短视频提词器"
            msg.description = "口播直播提词必备神器，无需昂贵设备，一部手机轻松搞定提词。"
            val thumb =
                resources.getDrawable(R.mipmap.app_logo)
            // Assumes app_logo resolves to a BitmapDrawable; any other drawable type throws
            // ClassCastException here.
            val drawable: BitmapDrawable = thumb as BitmapDrawable
            val bmp: Bitmap = drawable.getBitmap()
            msg.setThumbImage(bmp)

            val req = SendMessageToWX.Req()
            // Appending the current time in milliseconds gives each share request its own
            // transaction string, e.g. "webpage " followed by that number.
            req.transaction = "webpage " + System.currentTimeMillis()
            req.message = msg
            // WXSceneSession sends the card to a chat instead of the moments feed.
            req.scene = SendMessageToWX.Req.WXSceneSession
            api.sendReq(req)
        }
    }
    /**
     * Steps in order: drop the in-memory user, clear the "sp_settings" preferences, post true on
     * USER_LOGIN_STATE_CHANGED for any observers, then open LoginActivity; the current activity is
     * not finished here.
     */
    fun exit(){
        AppConfig.clearUserInfo()
        clearSpValue("sp_settings", mContext)
        LiveEventBus.get(USER_LOGIN_STATE_CHANGED, Boolean::class.javaObjectType).post(true)
        startActivity(Intent(mContext, LoginActivity::class.java))
    }
}
