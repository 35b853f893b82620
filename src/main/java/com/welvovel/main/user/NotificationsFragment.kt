/*
 * Shows the user's personal-center screen and handles its menu taps. initView fills the header
 * and, when logged in, the profile from AppConfig. It also registers this fragment as the click
 * handler for six rows. observe binds the view model's vipInfo to the VIP label, and onResume asks
 * the view model to reload it, so the label updates on every resume. Taps open other activities,
 * web pages or a WeChat share, and do nothing while logged out.
 */
package com.welvovel.main.user

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.welvovel.base.AppConfig
import com.welvovel.base.ui.BaseH5Activity
import com.welvovel.base.ui.BaseVmFragment
import com.welvovel.base.util.GlideUtil
import com.welvovel.main.R
import com.welvovel.main.set.SetActivity
import com.welvovel.main.vip.VipActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class NotificationsFragment : BaseVmFragment<NotificationsViewModel>(), View.OnClickListener {
    override fun viewModelClass() = NotificationsViewModel::class.java

    override fun getLayoutId(): Int {
        return R.layout.fragment_notifications
    }

    override fun initView() {
        super.initView()

        view?.findViewById<TextView>(R.id.tv_head_title)?.text = "个人中心"
        view?.findViewById<ImageView>(R.id.iv_head_back)?.visibility = View.GONE

        requireView().findViewById<RelativeLayout>(R.id.rl_vip).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_question).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_protocol).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_private).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_set).setOnClickListener(this)

        // The avatar, nickname and id are set only when logged in; otherwise the layout's own
        // values stay.
        if (AppConfig.isLogin()) {
            // The !! relies on isLogin() being true only when userInfo is set, and throws if it is
            // null.
            AppConfig.userInfo!!.let {
                GlideUtil.loadImage(mContext, it.info.headimgurl, requireView().findViewById(R.id.iv_avatar), GlideUtil.getRoundAvatarOption())
                requireView().findViewById<TextView>(R.id.tv_nickname).text = it.info.nickname
                requireView().findViewById<TextView>(R.id.tv_id).text = it.info.id
            }
        }
    }

    override fun observe() {
        super.observe()
        // Using viewLifecycleOwner stops updates once the view is destroyed and avoids a second
        // observer when the view is recreated.
        mViewModel.vipInfo.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.tv_vip).text = it.vip_name
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including after returning from VipActivity, so the VIP name is
        // fetched again each time.
        mViewModel.getVipInfo()
    }

    override fun onClick(v: View) {
        // Every row, including settings and the agreement pages, is ignored until the user is
        // logged in.
        if (!AppConfig.isLogin()) {
            return
        }
        when (v.id) {
            R.id.rl_vip -> {
                startActivity(Intent(mContext, VipActivity::class.java))
            }
            R.id.rl_protocol -> {//用户协议
                // The three web-page rows build the same intent and differ only in the title and
                // url extras.
                var intent = Intent(mContext, BaseH5Activity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", AppConfig.SERVICE_PROTOCOL)
                mContext.startActivity(intent)
            }
            R.id.rl_private -> {//隐私政策
                var intent = Intent(mContext, BaseH5Activity::class.java)
                intent.putExtra("title", "隐私政策")
                intent.putExtra("url", AppConfig.PRIVATE_PROTOCOL)
                mContext.startActivity(intent)
            }
            R.id.rl_question -> {//常见问题
                var intent = Intent(mContext, BaseH5Activity::class.java)
                intent.putExtra("title", "常见问题")
                intent.putExtra("url", AppConfig.QUESTION_PROTOCOL)
                mContext.startActivity(intent)
            }
            R.id.rl_share -> {//分享
                //分享给微信好友
                shareWechat()

            }
            R.id.rl_set -> {//设置
                mContext.startActivity(Intent(mContext, SetActivity::class.java))
            }
            else -> {
            }
        }
    }

    /**
     * 分享到微信
     */
    fun shareWechat() {
        // Each share creates a fresh API object rather than keeping one between taps.
        val api = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID", true)
        // Stops early with a toast, so no request is built when WeChat is absent.
        if (!api.isWXAppInstalled) { //未安装微信
            Toast.makeText(requireContext(), "您的设备未安装微信客户端！", Toast.LENGTH_SHORT).show()
            return
        }
        //以网页的形式分享
        val webPage = WXWebpageObject()
        webPage.webpageUrl = AppConfig.DOWNLOAD_URL // 要分享的网页的URL
        val msg = WXMediaMessage(webPage)
        msg.title = "短视频提词器" // 标题
        msg.description = "口播直播提词必备神器，无需昂贵设备，一部手机轻松搞定提词。" // 描述
        // The cast only works if the app_logo mipmap resolves to a BitmapDrawable.
        val thumb = resources.getDrawable(R.mipmap.app_logo)
        val bmp = (thumb as BitmapDrawable).bitmap
        msg.setThumbImage(bmp)
        val req = SendMessageToWX.Req()
        // The timestamp makes the transaction string differ between taps.
        req.transaction = "webpage " + System.currentTimeMillis() // transaction字段用于唯一标识一个请求
        req.message = msg
        // WXSceneSession sends to a single chat rather than to a timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession //分享到对话
        api.sendReq(req)
    }


}
