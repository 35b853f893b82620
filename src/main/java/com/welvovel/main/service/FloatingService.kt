/*
 * Shows a floating overlay window above other apps that displays the text passed in the start
 * intent and scrolls it, in either a vertical or a horizontal layout. onCreate builds the shared
 * window layout params from the size saved in SettingsStore, onStartCommand reads the screen size
 * and text, and showFloatingWindow inflates and adds the view, binds every child, wires the touch
 * and click handlers, applies the saved style and then registers for MessageEvent. Style and speed
 * changes arrive in onMoonStickyEvent, which applies them to the views and writes them back to
 * SettingsStore so the next window starts with them. Drag and resize handlers all change the one
 * layoutParams object and push it with updateViewLayout, and the close buttons stop the service
 * and take the view off the screen.
 */
package com.welvovel.main.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welvovel.base.bean.MessageEvent
import com.welvovel.base.store.SettingsStore
import com.welvovel.base.util.AutoHScrollView
import com.welvovel.base.util.AutoScrollView
import com.welvovel.base.util.CheckApkExist
import com.welvovel.base.util.MathUtils
import com.welvovel.base.util.ToastUtil
import com.welvovel.base.util.VerticalTextView
import com.welvovel.base.util.dpToPx
import com.welvovel.main.R

import java.math.BigDecimal

import kotlin.math.roundToLong

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FloatingService : Service() {
    /**
     * Root of the overlay currently added to the window manager; null until the first
     * showFloatingWindow with overlay permission, and replaced on each later start.
     */
    var inflate: View? = null
    var windowManager: WindowManager? = null
    var layoutParams: WindowManager.LayoutParams? = null
    lateinit var tv_content: TextView
    lateinit var tv_vertical: VerticalTextView
    lateinit var tv_time: TextView
    lateinit var tv_timeh: TextView
    /**
     * Committed window size: the starting value for every resize drag and the value written back
     * on ACTION_UP, so a drag is measured from the size the window had when it began.
     */
    var width: Int = 0
    var height: Int = 0
    /**
     * The smallest size a resize drag leaves, so the window stays on screen with its handle.
     */
    val minSize: Int by lazy { dpToPx(applicationContext, 100f).toInt() }

    /**
     * Last raw pointer position during a window drag; updated on every MOVE, so each move adds
     * only the distance since the previous event.
     */
    var floatingTouchX: Int = 0
    var floatingTouchY: Int = 0
    /**
     * Raw pointer position at ACTION_DOWN on image_suofang; unlike the drag fields it is not
     * updated on MOVE, so the delta is the total distance since the press.
     */
    var sfTouchX: Int = 0
    var sfTouchY: Int = 0
    /**
     * Same start point as sfTouchX/sfTouchY but for the horizontal layout's handle image_h_ls, so
     * the two handles do not share a press position.
     */
    var sfTouchXH: Int = 0
    var sfTouchYH: Int = 0
    /**
     * Copied from width and height in onCreate and used only to give layoutParams its first size.
     */
    var viewWidth: Int = 0
    var viewHeight: Int = 0
    /**
     * Screen size from the start intent extras; the upper limit for both resize handles.
     */
    var windowWidth: Int = 0
    var windowHeight: Int = 0
    lateinit var autoScrollView: AutoScrollView
    lateinit var autoScrollViewh: AutoHScrollView
    lateinit var image_close: ImageView
    lateinit var image_auto_start: ImageView
    var timer: CountDownTimer? = null
    lateinit var image_suofang: ImageView
    lateinit var image_setting: ImageView
    lateinit var rl_view: RelativeLayout
    /**
     * Last value computed in onMoonStickyEvent from the speed step; it is rounded before going to
     * setSpeed and truncated before being stored.
     */
    var fanPro: Double = 0.0  //速度系数
    lateinit var image_small: ImageView
    /**
     * Whether the vertical scroller is flipped by image_small (jingxiang) and whether the
     * horizontal one is flipped by image_h_sf (jingxiangH).
     */
    var jingxiang: Boolean = false
    var jingxiangH: Boolean = false
    lateinit var image_heng_xz: ImageView
    lateinit var image_rotation: ImageView
    lateinit var rl_shu: RelativeLayout
    lateinit var rl_heng: RelativeLayout
    lateinit var image_h_setting: ImageView
    lateinit var image_h_close: ImageView
    lateinit var image_h_start: ImageView
    lateinit var image_h_sf: ImageView

    lateinit var ll_open_other: LinearLayout
    lateinit var ll_open_other_h: LinearLayout
    lateinit var image_open_other_h: ImageView
    lateinit var image_douyin_h: ImageView
    lateinit var image_kuaishou_h: ImageView
    lateinit var image_xj_h: ImageView
    lateinit var image_qyxj_h: ImageView
    lateinit var image_jianying_h: ImageView
    lateinit var image_open_other: ImageView
    lateinit var image_h_ls: ImageView
    lateinit var image_douyin: ImageView
    lateinit var image_kuaishou: ImageView
    lateinit var image_phone_video: ImageView
    lateinit var image_qingyan: ImageView
    lateinit var image_jianying: ImageView
    /**
     * Whether the row of app launcher buttons is open, for the vertical (showOpenApp) and
     * horizontal (showOpenAppH) layouts; each click inverts it.
     */
    var showOpenApp = false
    var showOpenAppH = false

    /**
     * Started-only service: no binding is offered, so clients talk to it through start intents and
     * MessageEvent.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // The window manager and the params built below live for the whole service, so a new start
        // reuses the last position and size.
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        layoutParams = WindowManager.LayoutParams()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        Log.e("fhxx", "设置 ${SettingsStore.floatWidth}    \n  ${SettingsStore.floatHeight} ")
        // The default size in the store means no size was saved yet, so the window falls back to
        // 340dp square.
        this.width = if (SettingsStore.floatWidth != SettingsStore.DEFAULT_FLOAT_WIDTH) SettingsStore.floatWidth else dpToPx(
            applicationContext,
            340f
        ).toInt()
        this.height = if (SettingsStore.floatHeight != SettingsStore.DEFAULT_FLOAT_HEIGHT) SettingsStore.floatHeight else dpToPx(
            applicationContext,
            340f
        ).toInt()
        viewWidth = width
        viewHeight = height
        // RGBA_8888 lets the translucent background set later blend with what is behind the
        // overlay.
        layoutParams!!.format = PixelFormat.RGBA_8888
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, which lets
        // the drag handler add raw pointer deltas straight to them.
        layoutParams!!.gravity = Gravity.LEFT or Gravity.TOP
        // NOT_FOCUSABLE keeps key focus with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the overlay reach the windows behind it.
        layoutParams!!.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        layoutParams!!.width = viewWidth
        layoutParams!!.height = viewHeight
        // Start position 14dp from the left and 80dp from the top; set only here, so later windows
        // in the same service keep wherever the last drag left them.
        layoutParams!!.x = dpToPx(
            applicationContext,
            14f
        ).toInt()
        layoutParams!!.y =
            dpToPx(applicationContext, 80f).toInt()

    }

    /**
     * Text shown in both the vertical and horizontal text views; it is replaced on each start
     * before the window is rebuilt.
     */
    var content: String = ""
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_REDELIVER_INTENT below makes a restart after the process was killed hand this
        // intent back, so it is never null here. A missing "content" extra becomes the text
        // "null" through toString.
        this.windowWidth = intent!!.getIntExtra("width", 0)
        this.windowHeight = intent!!.getIntExtra("height", 0)
        this.content = intent!!.getStringExtra("content").toString()
        Log.e("fhxx", "width-->$windowWidth   height---->${windowHeight}")
        showFloatingWindow()
        return START_REDELIVER_INTENT
    }

    private fun showFloatingWindow() {
        // Without overlay permission nothing is inflated, no handler is set and the service does
        // not register with EventBus.
        if (Settings.canDrawOverlays(this)) {

            // Each call inflates and adds a new window, and the fields are rebound to the newest
            // one. A window from an earlier start is taken off first.
            inflate?.let { windowManager!!.removeView(it) }
            inflate =
                LayoutInflater.from(this).inflate(R.layout.service_floating, null)
            // The vertical (rl_shu) and horizontal (rl_heng) layouts sit in the one inflated tree,
            // so both sets of views are bound whichever one is visible.
            tv_content = inflate!!.findViewById(R.id.tv_content)
            tv_time = inflate!!.findViewById(R.id.tv_time)
            image_close = inflate!!.findViewById(R.id.image_close)
            autoScrollView = inflate!!.findViewById(R.id.autoScrollView)
            image_auto_start = inflate!!.findViewById(R.id.image_auto_start)
            image_suofang = inflate!!.findViewById(R.id.image_suofang)
            rl_view = inflate!!.findViewById(R.id.rl_view)
            image_setting = inflate!!.findViewById(R.id.image_setting)
            image_small = inflate!!.findViewById(R.id.image_small)
            image_open_other = inflate!!.findViewById(R.id.image_open_other)
            ll_open_other = inflate!!.findViewById(R.id.ll_open_other)
            image_douyin = inflate!!.findViewById(R.id.image_douyin)
            image_kuaishou = inflate!!.findViewById(R.id.image_kuaishou)
            image_phone_video = inflate!!.findViewById(R.id.image_phone_video)
            image_qingyan = inflate!!.findViewById(R.id.image_qingyan)
            image_jianying = inflate!!.findViewById(R.id.image_jianying)

            image_rotation = inflate!!.findViewById(R.id.image_rotation)
            rl_shu = inflate!!.findViewById(R.id.rl_shu)
            tv_vertical = inflate!!.findViewById(R.id.tv_vertical)
            rl_heng = inflate!!.findViewById(R.id.rl_heng)
            image_heng_xz = inflate!!.findViewById(R.id.image_heng_xz)
            image_h_start = inflate!!.findViewById(R.id.image_h_start)
            autoScrollViewh = inflate!!.findViewById(R.id.autoScrollViewh)
//横
            tv_timeh = inflate!!.findViewById(R.id.tv_timeh)
            image_h_sf = inflate!!.findViewById(R.id.image_h_sf)
            image_open_other_h = inflate!!.findViewById(R.id.image_open_other_h)
            ll_open_other_h = inflate!!.findViewById(R.id.ll_open_other_h)
            image_h_close = inflate!!.findViewById(R.id.image_h_close)
            image_h_ls = inflate!!.findViewById(R.id.image_h_ls)
            image_douyin_h = inflate!!.findViewById(R.id.image_douyin_h)
            image_kuaishou_h = inflate!!.findViewById(R.id.image_kuaishou_h)
            image_xj_h = inflate!!.findViewById(R.id.image_xj_h)
            image_jianying_h = inflate!!.findViewById(R.id.image_jianying_h)
            image_qyxj_h = inflate!!.findViewById(R.id.image_qyxj_h)
            image_h_setting = inflate!!.findViewById(R.id.image_h_setting)
            // Added with the shared layoutParams, so size and position changed by earlier drags in
            // this service carry over to the new window.
            windowManager!!.addView(inflate, layoutParams)
            // Dragging the overlay: the window follows the pointer by adding each MOVE's raw
            // offset to layoutParams.x/y.
            inflate!!.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    when (event!!.action) {
                        MotionEvent.ACTION_DOWN -> {
                            floatingTouchX = event.rawX.toInt()
                            floatingTouchY = event.rawY.toInt()
                            Log.e("fhxx", "滑动前x--->${floatingTouchX}")
                            Log.e("fhxx", "滑动前y-->${floatingTouchY}")
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val moveX = event.rawX.toInt()
                            val moveY = event.rawY.toInt()
                            Log.e("fhxx", "滑动后x--->${moveX}")
                            Log.e("fhxx", "滑动后y-->${moveY}")
                            val deltaX = moveX - floatingTouchX
                            val deltaY = moveY - floatingTouchY
                            floatingTouchX = moveX
                            floatingTouchY = moveY

                            // For example, a pointer going from (500, 900) to (520, 880) moves the
                            // window 20px right and 20px up.
                            layoutParams!!.x += deltaX
                            layoutParams!!.y += deltaY
                            windowManager!!.updateViewLayout(inflate, layoutParams)

                        }

                    }
                    // Returning false leaves the event for the view's own onTouchEvent instead of
                    // claiming it here.
                    return false
                }
            })
            // Resize handle of the vertical layout: the new size is the committed size plus the
            // distance from the press point, limited to the screen size and to minSize.
            image_suofang.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            sfTouchX = event.rawX.toInt()
                            sfTouchY = event.rawY.toInt()
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val moveX = event.rawX.toInt()
                            val moveY = event.rawY.toInt()
                            val deltaX = moveX - sfTouchX
                            val deltaY = moveY - sfTouchY
                            // The size is capped at the screen size passed in onStartCommand, and
                            // kept at minSize or more, also when that extra was missing (0).
                            if (width + deltaX >= windowWidth) {
                                layoutParams!!.width = windowWidth
                            } else {
                                layoutParams!!.width = (width + deltaX)
                            }
                            if (height + deltaY >= windowHeight) {
                                layoutParams!!.height = windowHeight
                            } else {
                                layoutParams!!.height = (height + deltaY)
                            }
                            layoutParams!!.width = layoutParams!!.width.coerceAtLeast(minSize)
                            layoutParams!!.height = layoutParams!!.height.coerceAtLeast(minSize)
                            windowManager!!.updateViewLayout(inflate, layoutParams)
                        }
                        // Only on release does the size become the new base and get saved, so
                        // onCreate of a later service starts with it.
                        MotionEvent.ACTION_UP -> {
                            width = layoutParams!!.width
                            height = layoutParams!!.height
                            Log.e("fhxx", "设置 ${width}    \n  ${height} ")
                            SettingsStore.floatWidth = width
                            SettingsStore.floatHeight = height
                        }
                    }

                    // Returning true claims the gesture, so the handle keeps receiving the MOVE
                    // and UP events that follow.
                    return true
                }
            })
            // Resize handle of the horizontal layout; same limits as image_suofang, and it shares
            // width, height and the stored size, so a resize in one layout carries over to the
            // other.
            image_h_ls.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    when (event!!.action) {
                        MotionEvent.ACTION_DOWN -> {
                            sfTouchXH = event.rawX.toInt()
                            sfTouchYH = event.rawY.toInt()
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val moveX = event.rawX.toInt()
                            val moveY = event.rawY.toInt()
                            val deltaX = moveX - sfTouchXH
                            val deltaY = moveY - sfTouchYH
                            if (width + deltaX >= windowWidth) {
                                layoutParams!!.width = windowWidth
                            } else {
                                layoutParams!!.width = (width + deltaX)
                            }
                            if (height + deltaY >= windowHeight) {
                                layoutParams!!.height = windowHeight
                            } else {
                                layoutParams!!.height = (height + deltaY)
                            }
                            layoutParams!!.width = layoutParams!!.width.coerceAtLeast(minSize)
                            layoutParams!!.height = layoutParams!!.height.coerceAtLeast(minSize)
                            windowManager!!.updateViewLayout(inflate, layoutParams)
                        }
                        MotionEvent.ACTION_UP -> {
                            width = layoutParams!!.width
                            height = layoutParams!!.height
                            SettingsStore.floatWidth = width
                            SettingsStore.floatHeight = height
                        }
                    }

                    return true
                }
            })
            tv_content.text = content
            tv_vertical.text = content
            // -1 means nothing saved; the stored value is an offset on 15, so a saved 5 gives 20
            // (TextView.textSize is in sp).
            if (SettingsStore.floatFontSize != -1) {
                tv_content.textSize = (SettingsStore.floatFontSize + 15).toFloat()
                tv_vertical.textSize = (SettingsStore.floatFontSize + 15).toFloat()
            }
            // The stored text colour is a colour resource id, resolved through resources.getColor.
            if (SettingsStore.floatTextClr != -1) {
                tv_content.setTextColor(application.resources.getColor(SettingsStore.floatTextClr))
                tv_vertical.setTextColor(application.resources.getColor(SettingsStore.floatTextClr))
            }
            // The stored background is a drawable resource id; its alpha is applied right away,
            // 125 when no alpha was saved.
            if (SettingsStore.floatBgClr != -1) {
                rl_view.setBackgroundResource(SettingsStore.floatBgClr)
                if (SettingsStore.floatBgAlpha != -1) {
                    rl_view.background.setAlpha(SettingsStore.floatBgAlpha)
                } else {
                    rl_view.background.setAlpha(125)
                }
            }
            // The alpha goes on whatever background rl_view has at this point, the saved drawable
            // or the one from the layout; the stored value is already 0-255, as mapped in
            // onMoonStickyEvent.
            if (SettingsStore.floatBgAlpha != -1) {
                rl_view.background.setAlpha(SettingsStore.floatBgAlpha)
            } else {
                rl_view.background.setAlpha(125)
            }
            // The saved orientation decides which of the two layouts is visible when the window is
            // built.
            if (SettingsStore.floatIsHeng) {
                rl_shu.visibility = View.GONE
                rl_heng.visibility = View.VISIBLE
            } else {
                rl_shu.visibility = View.VISIBLE
                rl_heng.visibility = View.GONE
            }
            // Click handlers need the views bound above, so this follows all the findViewById
            // calls.
            viewClick()
            // Registered once the views exist: a sticky event replayed at register needs them.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        }
    }

    /**
     * Sticky, so the last posted MessageEvent is also delivered at register time; POSTING runs
     * this on the thread that posted it. Every field uses -1 for no change, and each applied
     * change is also written to SettingsStore.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    fun onMoonStickyEvent(messageEvent: MessageEvent) {
        Log.e("fhxx", "获取到的--》${messageEvent.fontClr} \n" + messageEvent.bgClr)
        // Same +15 offset as at window creation: a fontSize of 3 gives 18sp, and the raw 3 is what
        // is stored.
        if (messageEvent.fontSize != -1) {
            tv_content.textSize = (messageEvent.fontSize + 15).toFloat()
            tv_vertical.textSize = (messageEvent.fontSize + 15).toFloat()
            SettingsStore.floatFontSize = messageEvent.fontSize
        }
        if (messageEvent.fontClr != -1) {
            tv_content.setTextColor(application.resources.getColor(messageEvent.fontClr))
            tv_vertical.setTextColor(application.resources.getColor(messageEvent.fontClr))
            SettingsStore.floatTextClr = messageEvent.fontClr
        }
        // A new background always starts at alpha 125; an alpha in the same event then replaces it
        // below.
        if (messageEvent.bgClr != -1) {
            rl_view.setBackgroundResource(messageEvent.bgClr)
            rl_view.background.setAlpha(125)
            SettingsStore.floatBgClr = messageEvent.bgClr
        }

        // bgAlpha is a step from 0 to 9 that maps to about 255 × (1 − step/10), rounded: step 0 is
        // fully opaque (255), step 5 gives 128, step 9 gives 26. Any other value leaves alpha at
        // 0, fully transparent.
        if (messageEvent.bgAlpha != -1) {
            var alpha = 0
            when (messageEvent.bgAlpha) {
                0 -> {
                    alpha = 255
                }
                1 -> {
                    alpha = 230
                }
                2 -> {
                    alpha = 204
                }
                3 -> {
                    alpha = 179
                }
                4 -> {
                    alpha = 153
                }
                5 -> {
                    alpha = 128
                }
                6 -> {
                    alpha = 102
                }
                7 -> {
                    alpha = 77
                }
                8 -> {
                    alpha = 51
                }
                9 -> {
                    alpha = 26
                }

            }
            // Both the 0-255 alpha (read back at window creation) and the raw step are stored.
            SettingsStore.floatBgAlpha = alpha
            SettingsStore.floatBgAlphaInt = messageEvent.bgAlpha
            rl_view.background.setAlpha(alpha)
        }
        // Turns the speed step into fanPro, which goes to both scrollers. Steps below 20 give 100
        // − step, so 10 gives 90.
        if (messageEvent.speed != -1) {
            val i = messageEvent.speed
            if (i < 20) {
                fanPro = (100 - i).toDouble()
            } else {
                // From step 20 up, the result of MathUtils.div(i, 5.0, 2) is subtracted from 20,
                // rounded half-up to two places and floored at 1; if that division gives 6.5,
                // fanPro is 13.5.
                fanPro = MathUtils.div(i, 5.0, 2)
                fanPro = 20 - fanPro
                val b = BigDecimal(fanPro)
                fanPro = b.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                if (fanPro < 1) {
                    fanPro = 1.0
                }
            }
            Log.e("fhxx", "${i}" + "-------" + fanPro)
            // roundToLong rounds ties up, so 13.5 reaches setSpeed as 14, while floatSpeedInt
            // below stores the truncated 13.
            autoScrollView.setSpeed(fanPro.roundToLong())
            autoScrollViewh.setSpeed(fanPro.roundToLong())

            SettingsStore.floatSpeedInt = fanPro.toInt()
            SettingsStore.floatSpeed = messageEvent.speed
        }

    }

    /**
     * Binds the click handlers of both layouts; called once per window after all views are bound.
     */
    private fun viewClick() {
        // Opening settings from the horizontal layout first stops any running scroll in either
        // scroller.
        image_h_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (autoScrollView.isScrolled()) {
                    autoScrollView.setScrolled(false)
                }
                if (autoScrollViewh.isScrolled()) {
                    autoScrollViewh.setScrolled(false)
                }
                // Stopping before starting means an already running SettingService is destroyed
                // and created anew rather than only getting another onStartCommand.
                val intent = Intent(this@FloatingService, SettingService::class.java)
                stopService(intent)
                startService(intent)
            }

        })
        // Closes from the horizontal layout: stops the service, stops the horizontal scroll and
        // takes the overlay off the screen.
        image_h_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stopSelf()
                autoScrollViewh.setScrolled(false)
                windowManager!!.removeView(inflate)
            }

        })
        // Shows or hides the horizontal layout's launcher row.
        image_open_other_h.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (showOpenAppH) {
                    showOpenAppH = false
                    ll_open_other_h.visibility = View.GONE
                } else {
                    showOpenAppH = true
                    ll_open_other_h.visibility = View.VISIBLE
                }
            }

        })
        // Mirrors the horizontal scroller top to bottom by setting scaleY to -1; a second click
        // sets it back to 1.
        image_h_sf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (jingxiangH) {
                    jingxiangH = false
                    autoScrollViewh.setScaleY(1f)
                } else {
                    jingxiangH = true
                    autoScrollViewh.setScaleY(-1f)
                }
            }

        })
        // Starting and stopping the horizontal scroll is handled by ScrollToggleHListener, which
        // gets this service.
        image_h_start.setOnClickListener(ScrollToggleHListener(this))
        // Switches to the vertical layout and saves that choice; a running horizontal scroll is
        // stopped, with setType(-1) applied before it stops.
        image_heng_xz.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SettingsStore.floatIsHeng = false
                rl_shu.visibility = View.VISIBLE
                rl_heng.visibility = View.GONE

                if (autoScrollViewh.isScrolled()) {
                    autoScrollViewh.setType(-1)
                    autoScrollViewh.setScrolled(false)
                }
            }

        })
        // Switches to the horizontal layout and saves that choice, stopping the vertical scroller
        // the same way image_heng_xz stops the horizontal one.
        image_rotation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SettingsStore.floatIsHeng = true
                rl_shu.visibility = View.GONE
                rl_heng.visibility = View.VISIBLE
                if (autoScrollView.isScrolled()) {
                    autoScrollView.setType(-1)
                    autoScrollView.setScrolled(false)
                }
            }

        })
        // Shows or hides the vertical layout's launcher row.
        image_open_other.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (showOpenApp) {
                    showOpenApp = false
                    ll_open_other.visibility = View.GONE
                } else {
                    showOpenApp = true
                    ll_open_other.visibility = View.VISIBLE
                }

            }

        })
        // Each launcher button exists in both layouts, and both buttons of a pair call
        // openOtherApp with the same package and label.
        image_douyin_h.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openOtherApp("com.ss.android.ugc.aweme", "抖音")
            }

        })
        image_douyin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openOtherApp("com.ss.android.ugc.aweme", "抖音")
            }

        })
        image_kuaishou.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openOtherApp("com.smile.gifmaker", "快手")
            }

        })
        image_kuaishou_h.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openOtherApp("com.smile.gifmaker", "快手")
            }

        })
        // Opens the system video capture screen; FLAG_ACTIVITY_NEW_TASK is needed because the
        // activity is started from a service context, not an activity.
        image_phone_video.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.action = MediaStore.ACTION_VIDEO_CAPTURE
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

        })
        image_xj_h.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.action = MediaStore.ACTION_VIDEO_CAPTURE
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

        })
        image_qingyan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openOtherApp("com.gorgeous.lite", "轻言相机")
            }

        })
        image_qyxj_h.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openOtherApp("com.gorgeous.lite", "轻言相机")
            }

        })
        image_jianying.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openOtherApp("com.lemon.lv", "剪影")
            }

        })
        image_jianying_h.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openOtherApp("com.lemon.lv", "剪影")
            }

        })
        // Mirrors the vertical scroller left to right by setting scaleX to -1; a second click sets
        // it back to 1.
        image_small.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (jingxiang) {
                    jingxiang = false
                    autoScrollView.setScaleX(1f)
                } else {
                    autoScrollView.setScaleX(-1f)
                    jingxiang = true
                }
            }

        })
        // Opening settings from the vertical layout stops only the vertical scroll before
        // restarting SettingService.
        image_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (autoScrollView.isScrolled()) {
                    autoScrollView.setScrolled(false)
                }
                val intent = Intent(this@FloatingService, SettingService::class.java)
                stopService(intent)
                startService(intent)
            }

        })
        // Closes from the vertical layout: stops the service, stops the vertical scroll and
        // removes the overlay.
        image_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stopSelf()
                autoScrollView.setScrolled(false)
                windowManager!!.removeView(inflate)
            }
        })
        // Starting and stopping the vertical scroll is handled by ScrollToggleListener, which gets
        // this service.
        image_auto_start.setOnClickListener(ScrollToggleListener(this))

    }

    /**
     * Unregisters from EventBus so no further MessageEvent is delivered to this destroyed service.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }


    /**
     * Launches another app by package name when CheckApkExist.check reports it present; otherwise
     * a toast asks the user to install it, and name is used only in that toast.
     */
    fun openOtherApp(pageName: String, name: String) {
        if (CheckApkExist.check(pageName, applicationContext)) {
            val intent: Intent? = packageManager.getLaunchIntentForPackage(pageName)
            startActivity(intent)
        } else {
            ToastUtil.show("请先安装$name")
        }
    }

}
