/*
 * Shows a PrompterBean full screen in a BoardPanel, in scroll mode or voice (AI) mode. initView
 * reads the bean and mode from the intent, hands them to the panel, and installs a listener that
 * turns panel actions into closing, orientation changes and starting or stopping the recognizer.
 * It also advances the panel on each SCROLL bus event. initData then builds a MyRecognizer whose
 * status listener reports to VoiceHandler, which writes recognized text into the panel. The
 * recognizer is released on close, back and destroy.
 */
package com.welvovel.main.board

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.lifecycle.Observer

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer
import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.util.ToastUtil
import com.welvovel.main.R
import com.welvovel.base.util.bus.SCROLL
import com.jeremyliao.liveeventbus.LiveEventBus

class BoardActivity : BaseVmActivity<BoardViewModel>() {
    /**
     * Stays null until initData, so every use checks for null first.
     */
    protected var myRecognizer: MyRecognizer? = null
    protected var mHandler: VoiceHandler? = null
    var mMode = BoardPanel.MODE_SCROLL
    override fun getLayoutId(): Int {
        return R.layout.activity_board2
    }

    override fun initView() {
        super.initView()
        val bean = intent.getSerializableExtra("bean") as PrompterBean?
        mMode = intent.getIntExtra("mode", BoardPanel.MODE_SCROLL)
        Log.e("Board", mMode.toString())
        // With no bean, the screen shows a toast and stops here. mMode is already set, but the
        // panel listener, the SCROLL subscription and mHandler are not.
        if (bean == null) {
            ToastUtil.show("数据获取失败，请返回重试")
            return
        }
        findViewById<BoardPanel>(R.id.boardpanel).initData(bean, mMode)
        findViewById<BoardPanel>(R.id.boardpanel).mListener = (object : BoardPanel.OnActionListener {
            override fun onClose() {
                // Release before finishing, so the recognizer stops before the activity goes away.
                if (myRecognizer != null) {
                    myRecognizer!!.release()
                }
                finish()
            }

            override fun onProtrait() {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            override fun onLandSpace() {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onResize() {
                ToastUtil.show("全屏模式不支持缩放!")
            }

            // The panel reports the new toggle state: true starts recognition and false stops it.
            override fun onAI(hasStart: Boolean) {
                if (hasStart) {
                    start()
                } else {
                    stop()
                }
            }
        })
        // Every SCROLL event calls scroll(), whatever its Int value; observing with this ties the
        // subscription to the activity's lifecycle.
        LiveEventBus.get(SCROLL, Int::class.javaObjectType).observe(this, Observer {
            findViewById<BoardPanel>(R.id.boardpanel).scroll()
        })
        mHandler = VoiceHandler()
    }

    // Receives the recognizer status messages posted by MessageStatusRecogListener
    inner class VoiceHandler : Handler() {
        /**
         * What 4 always sends msg.obj's text to the panel, what 6 sends it only when arg2 is 0,
         * and 2 or 3 show a ready toast; all other codes are ignored.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                4 -> findViewById<BoardPanel>(R.id.boardpanel)?.setAIText(false, msg.obj.toString())
                6 -> {
                    if (msg.arg2 == 0) {
                        findViewById<BoardPanel>(R.id.boardpanel)?.setAIText(false, msg.obj.toString())
                    }
                }
                2, 3 -> {
                    ToastUtil.show("AI引擎已就绪，您可以说话了！")
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // The listener takes whatever mHandler holds right now, so this depends on initView having
        // created it already.
        val listener: IRecogListener = MessageStatusRecogListener(mHandler)
        myRecognizer = MyRecognizer(this, listener)
        // Only MODE_AI starts listening at once; other modes wait for the panel's onAI(true).
        if (mMode == BoardPanel.MODE_AI) {
            Log.e("Board", "start")
            start()
        } else {
            Log.e("Board", "notstart")
        }
    }

    protected fun start() {
        val params: MutableMap<String, Any> = HashMap()
        // Recognition parameters
        params["enable.long.speech"] = true
        params["accept-audio-volume"] = false
        params["disable-punctuation"] = true

        // If the recognizer has not been built yet, start does nothing and shows no error.
        if (myRecognizer != null) myRecognizer!!.start(
            params.toMap()
        )
    }

    protected fun stop() {
        if (myRecognizer != null) myRecognizer!!.stop()
    }

    protected fun cancel() {
        if (myRecognizer != null) myRecognizer!!.cancel()
    }

    override fun onDestroy() {
        if (myRecognizer != null) myRecognizer!!.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The activity starts finishing first, then the recognizer is released.
        super.onBackPressed()
        if (myRecognizer != null) {
            myRecognizer!!.release()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun getLightMode(): Boolean = false

    override fun viewModelClass(): Class<BoardViewModel> {
        return BoardViewModel::class.java
    }

    override fun observe() {
        super.observe()
    }
}
