/*
 * Displays a settings panel as an overlay window above other apps and publishes the user's choices
 * of font size, background alpha, speed and colours as sticky MessageEvent posts on the default
 * EventBus. onCreate builds the window parameters once. Each start command then inflates a fresh
 * panel, adds it, restores the last stored values from SettingsStore, and only afterwards wires
 * the listeners. Slider events carry one field each, while colour taps share one event object, so
 * earlier colour picks travel along. The panel leaves the screen through its close icon or when
 * the service is destroyed.
 */
package com.welvovel.main.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.welvovel.base.bean.MessageEvent
import com.welvovel.base.store.SettingsStore
import com.welvovel.base.util.dpToPx
import com.welvovel.main.R
import org.greenrobot.eventbus.EventBus

/**
 * A started-only service. The view fields below are rebound on each start that passes the overlay
 * permission check, so they point at the panel currently on screen.
 */
class SettingService : Service() {
    private var windowManager: WindowManager? = null
    var viewWidth = 0
    var viewHeight = 0
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * The panel currently attached to the window manager, or null when none is. The remove calls
     * check this so the same view is not removed twice.
     */
    var inflate:View ?=null
    lateinit var image_close:ImageView
    lateinit var tv_font_size:TextView
    lateinit var tv_bg_progress:TextView

    lateinit var tv_speed: TextView
    lateinit var seek_font_size:SeekBar
    lateinit var seek_bg_clr:SeekBar
    lateinit var seek_speed:SeekBar
    lateinit var font_clr_1:View
    lateinit var font_clr_2:View
    lateinit var bg_clr1:View
    lateinit var bg_clr2:View
    lateinit var bg_clr3:View
    lateinit var bg_clr4:View
    lateinit var bg_clr5:View
    lateinit var bg_clr6:View
    lateinit var bg_clr7:View
    lateinit var bg_clr8:View
    lateinit var messageEvent:MessageEvent

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        layoutParams = WindowManager.LayoutParams()
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; older releases use
        // TYPE_PHONE.
        layoutParams!!.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        // Sizes are given in dp, converted to pixels by dpToPx and truncated to Int before being
        // set as the fixed window size.
        viewWidth = dpToPx(applicationContext, 360f).toInt()
        viewHeight = dpToPx(applicationContext, 320f).toInt()
        layoutParams!!.format = PixelFormat.RGBA_8888
        layoutParams!!.gravity = Gravity.BOTTOM
        // NOT_FOCUSABLE keeps key input and the keyboard with the app underneath, and
        // NOT_TOUCH_MODAL lets touches outside the panel reach that app.
        layoutParams!!.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams!!.width = viewWidth
        layoutParams!!.height = viewHeight
    }

    /**
     * Every start call, including repeats while the service is already running, rebuilds the
     * panel.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 这里进行悬浮窗的展示
        showFloatingWindow()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun showFloatingWindow() {
        // Without the overlay permission nothing is shown, and the service keeps running with no
        // panel.
        if (Settings.canDrawOverlays(this)) {
            // A panel from an earlier start is taken off first, so only one shows.
            inflate?.let { windowManager!!.removeView(it) }
            inflate = LayoutInflater.from(this).inflate(R.layout.service_setting, null)
            image_close=inflate!!.findViewById(R.id.image_close)
            tv_font_size=inflate!!.findViewById(R.id.tv_font_size)
            tv_bg_progress=inflate!!.findViewById(R.id.tv_bg_progress)
            tv_speed=inflate!!.findViewById(R.id.tv_speed)

            seek_font_size=inflate!!.findViewById(R.id.seek_font_size)
            seek_bg_clr=inflate!!.findViewById(R.id.seek_bg_clr)
            seek_speed=inflate!!.findViewById(R.id.seek_speed)

            font_clr_1=inflate!!.findViewById(R.id.font_clr_1)
            font_clr_2=inflate!!.findViewById(R.id.font_clr_2)

            bg_clr1=inflate!!.findViewById(R.id.bg_clr1)
            bg_clr2=inflate!!.findViewById(R.id.bg_clr2)
            bg_clr3=inflate!!.findViewById(R.id.bg_clr3)
            bg_clr4=inflate!!.findViewById(R.id.bg_clr4)
            bg_clr5=inflate!!.findViewById(R.id.bg_clr5)
            bg_clr6=inflate!!.findViewById(R.id.bg_clr6)
            bg_clr7=inflate!!.findViewById(R.id.bg_clr7)
            bg_clr8=inflate!!.findViewById(R.id.bg_clr8)


            windowManager!!.addView(inflate, layoutParams)
            // -1 marks a value that was never stored; in that case the layout's own progress and
            // label stay as they are.
            if (SettingsStore.floatFontSize!=-1){
                seek_font_size.progress=SettingsStore.floatFontSize
                tv_font_size.text=SettingsStore.floatFontSize.toString()
            }
            if (SettingsStore.floatBgAlphaInt!=-1){
                seek_bg_clr.progress=SettingsStore.floatBgAlphaInt
                tv_bg_progress.text=SettingsStore.floatBgAlphaInt.toString()
            }
            if (SettingsStore.floatSpeed!=-1){
                seek_speed.progress=SettingsStore.floatSpeed
                tv_speed.text=SettingsStore.floatSpeed.toString()
            }
            // Listeners are attached only after the stored progress is set, so restoring the saved
            // values posts no events.
            viewClick()
            initListener()
            // Closing stops the service and detaches the panel from the window manager. Both are
            // needed to take the overlay off screen; onDestroy then has no panel left to remove.
            image_close.setOnClickListener {
                stopSelf()
                windowManager!!.removeView(inflate!!)
                inflate = null
            }
        }
    }

    /**
     * Each slider updates its label and posts its value on every progress change, whether it comes
     * from the user or from code, since fromUser is not checked.
     */
    private fun initListener() {
        seek_font_size.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_font_size.text=progress.toString()
                // A new event is made for each change, so this post does not carry the colour or
                // other slider choices.
                var messageEvent=MessageEvent()
                messageEvent.fontSize=progress
                // postSticky keeps only the latest MessageEvent, so a subscriber that registers
                // later receives just the last change from any control.
                EventBus.getDefault().postSticky(messageEvent)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        seek_bg_clr.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_bg_progress.text=progress.toString()
                val messageEvent=MessageEvent()
                messageEvent.bgAlpha=progress
                EventBus.getDefault().postSticky(messageEvent)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        seek_speed.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_speed.text=progress.toString()
                val messageEvent=MessageEvent()
                messageEvent.speed=progress
                EventBus.getDefault().postSticky(messageEvent)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    private fun viewClick(){
        // One event object is shared by all ten colour buttons of this panel. A font colour pick
        // stays set when a background colour is picked next, and the reverse, so each post carries
        // both latest colour picks. A new panel starts with a fresh object.
        val messageEvent=MessageEvent()
        val eventBus=EventBus.getDefault()

        font_clr_1.setOnClickListener {
            // The colour resource id is sent, not a resolved colour value.
            messageEvent.fontClr=R.color.setting1
            eventBus.postSticky(messageEvent)
        }

        font_clr_2.setOnClickListener {
            messageEvent.fontClr=R.color.setting2
            eventBus.postSticky(messageEvent)
        }


        bg_clr1.setOnClickListener {
            messageEvent.bgClr=R.color.setting1
            eventBus.postSticky(messageEvent)
        }

        bg_clr2.setOnClickListener {
            messageEvent.bgClr=R.color.setting2
            eventBus.postSticky(messageEvent)
        }

        bg_clr3.setOnClickListener {
            messageEvent.bgClr=R.color.setting3
            eventBus.postSticky(messageEvent)
        }

        bg_clr4.setOnClickListener {
            messageEvent.bgClr=R.color.setting4
            eventBus.postSticky(messageEvent)
        }

        bg_clr5.setOnClickListener {
            messageEvent.bgClr=R.color.setting5
            eventBus.postSticky(messageEvent)
        }

        bg_clr6.setOnClickListener {
            messageEvent.bgClr=R.color.setting6
            eventBus.postSticky(messageEvent)
        }

        bg_clr7.setOnClickListener {
            messageEvent.bgClr=R.color.setting7
            eventBus.postSticky(messageEvent)
        }

        bg_clr8.setOnClickListener {
            messageEvent.bgClr=R.color.setting8
            eventBus.postSticky(messageEvent)
        }
        // This runs once when the buttons are wired, before any tap, so it logs the fields as a
        // fresh MessageEvent holds them.
        Log.e("fhxx",messageEvent.fontClr.toString()+"----"+messageEvent.bgClr)


    }
    /**
     * Stopped from outside (the floating window stops this service before starting it again), the
     * panel is taken off screen with it.
     */
    override fun onDestroy() {
        super.onDestroy()
        inflate?.let { windowManager!!.removeView(it) }
    }

    /**
     * Binding is not offered; the service is used only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
