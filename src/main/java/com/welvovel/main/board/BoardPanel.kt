/*
 * Shows a prompter script in a mirrorable text view and moves it either by steady scrolling or by
 * following speech-recognition results. In scroll mode, tapping play starts a three-second
 * countdown through BoardHandler, which calls countdown once a second until mScroll is set and
 * mCounting is cleared. Each scroll call then advances the view only while both flags allow it and
 * the mode is MODE_SCROLL. In AI mode, setAIText matches the last recognised character against a
 * short window of the script, greys the part already read and scrolls by whole lines. The settings
 * panel is built once and reattached for each orientation, and changeMode resets playback and
 * reading state for either mode.
 */
package com.welvovel.main.board

import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.welvovel.base.AppConfig
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.store.SettingsStore
import com.welvovel.base.util.dpToPx
import com.welvovel.base.util.widget.MirrorTextView
import com.welvovel.main.R
import java.lang.ref.WeakReference

/**
 * @description：提词板组件
 */
class BoardPanel : FrameLayout {

    /**
     * Set in initialize; used later to build the settings panel and to convert dp sizes.
     */
    private lateinit var mContext: Context
    //1竖屏 0横屏
    var mOri: Int = 1

    /**
     * All three constructors run the same initialize, so the views and stored settings are ready
     * however the panel is created.
     */
    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initialize(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initialize(context)
    }

    lateinit var mHandler: BoardHandler

    companion object {
        /**
         * Values held in mMode; scroll moves the view only when mMode is MODE_SCROLL.
         */
        val MODE_SCROLL = 11
        val MODE_AI = 12

        /**
         * Starting value for mTime. Each tick of countdown lowers it by one, so playback begins
         * three one-second ticks after the play tap.
         */
        val COUNT_DOWN_SECONDS = 3
    }

    /**
     * Callbacks sent to whoever sets mListener; each is called through a null-safe call, so a
     * missing listener just skips it.
     */
    interface OnActionListener {
        fun onClose()
        fun onResize()

        fun onLandSpace()
        fun onProtrait()

        fun onAI(ai: Boolean)
    }

    private fun initialize(context: Context) {

        // 加载布局文件
        mContext = context
        // Inflating with this as the root attaches the layout to the panel, so every findViewById
        // below looks up its children.
        LayoutInflater.from(context).inflate(R.layout.activity_board, this)
        findViewById<TextView>(R.id.iv_eye).setOnClickListener {
            //镜像模式
            mirrorMode = !mirrorMode
            // Each tap flips the flag, so taps alternate between mirrored and normal text.
            findViewById<MirrorTextView>(R.id.content).setMirror(mirrorMode)
        }
        findViewById<TextView>(R.id.iv_portrit).setOnClickListener {
            // The settings panel is detached before the orientation changes, because its size and
            // side depend on mOri; the next settings tap reattaches it with the new layout.
            if (boardSetPanel != null) findViewById<RelativeLayout>(R.id.container).removeView(
                boardSetPanel
            )
            mOri = 1
            mListener?.onProtrait()
        }
        findViewById<TextView>(R.id.iv_landspace).setOnClickListener {
            if (boardSetPanel != null) findViewById<RelativeLayout>(R.id.container).removeView(
                boardSetPanel
            )
            mOri = 0
            mListener?.onLandSpace()
        }
        findViewById<TextView>(R.id.iv_close).setOnClickListener {
            mScroll = false
            mListener?.onClose()
        }
        findViewById<TextView>(R.id.iv_set).setOnClickListener {
            // The panel and its listener are created on the first tap only and reused afterwards.
            // The colour, size and height callbacks ignore their argument and read the value back
            // from SettingsStore.
            if (boardSetPanel == null) {
                boardSetPanel = BoardSetPanel(mContext)
                boardSetPanel!!.setListener(object : BoardSetPanel.OnActionListener {
                    override fun onAI(ai: Boolean) {
                        changeMode(ai)
                    }

                    override fun onClose() {
                        // Only detaches the view; boardSetPanel stays non-null, so the next
                        // settings tap reattaches the same instance.
                        findViewById<RelativeLayout>(R.id.container).removeView(boardSetPanel)
                    }

                    override fun onTextColor(color: Int) {
                        findViewById<MirrorTextView>(R.id.content).setTextColor(
                            resources.getColor(
                                AppConfig.getColor(
                                    SettingsStore.webTextColor
                                )
                            )
                        )
                    }

                    override fun onBgColor(color: Int) {
                        findViewById<ScrollView>(R.id.scrollview).setBackgroundColor(
                            resources.getColor(
                                AppConfig.getColor(
                                    SettingsStore.webTextBgColor
                                )
                            )
                        )
                    }

                    override fun onTextSize(size: Int) {
                        findViewById<MirrorTextView>(R.id.content).setTextSize(
                            SettingsStore.webTextZoom.toFloat()
                        )
                    }

                    // Same as at start: the reading line's height and the text's top margin, then a new
                    // layout pass so both show at once.
                    override fun onTextHeight(size: Int) {
                        findViewById<RelativeLayout>(R.id.filterview).getLayoutParams().height =
                            SettingsStore.webTextHeight
                        (findViewById<MirrorTextView>(R.id.content).layoutParams as LinearLayout.LayoutParams).topMargin =
                            SettingsStore.webTextHeight
                        findViewById<RelativeLayout>(R.id.filterview).requestLayout()
                        findViewById<MirrorTextView>(R.id.content).requestLayout()
                    }

                    override fun onTextSpeed(size: Int) {

                    }
                })

            }
            // The panel is removed before it is added, because adding a view that already has a
            // parent throws; this also lets a repeated tap re-place it.
            if (mOri == 1) {
                if (boardSetPanel != null) findViewById<RelativeLayout>(R.id.container).removeView(
                    boardSetPanel
                )
                // Portrait: full width, 360dp tall, pinned to the bottom.
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx(mContext, 360f).toInt()
                )
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                findViewById<RelativeLayout>(R.id.container).addView(
                    boardSetPanel, params
                )
            } else {
                if (boardSetPanel != null) findViewById<RelativeLayout>(R.id.container).removeView(
                    boardSetPanel
                )
                // Landscape: 360dp wide, full height, pinned to the right edge.
                val params = RelativeLayout.LayoutParams(
                    dpToPx(mContext, 360f).toInt(),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                findViewById<RelativeLayout>(R.id.container).addView(
                    boardSetPanel, params
                )
            }
        }
        findViewById<TextView>(R.id.iv_play).setOnClickListener {
            //滚动播放
            if (!mScroll) {
                mScroll = true
                var drawable =
                    resources.getDrawable(R.mipmap.float_play)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                findViewById<TextView>(R.id.iv_play).setCompoundDrawables(null, drawable, null, null)
                //倒计时 3 2 1
                // 3s后滚动
                if (mTime != 0) {
                    // Restarts from 3 and shows count3; countdown then runs after 1s (mTime 2), 2s
                    // (mTime 1) and 3s (mTime 0, scrolling starts). If playback was stopped
                    // mid-countdown with mTime at 2, it is set back to 3 here.
                    mTime = COUNT_DOWN_SECONDS
                    mCounting = true
                    findViewById<ImageView>(R.id.iv_count).visibility = VISIBLE
                    findViewById<ImageView>(R.id.iv_count).setImageResource(R.mipmap.count3)
                    mHandler.sendEmptyMessageDelayed(BoardHandler.WHAT_LIVE_TIME, 1000)
                } else {
                    // The countdown already ran: scrolling resumes at once, with the pause icon.
                    mCounting = false
                    drawable = resources.getDrawable(R.mipmap.float_pause)
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                    findViewById<TextView>(R.id.iv_play).setCompoundDrawables(null, drawable, null, null)
                }
            } else {
                // Removing all handler messages cancels a pending countdown tick, so no later tick
                // can turn scrolling back on after stop.
                mScroll = false
                mCounting = false
                mHandler.removeCallbacksAndMessages(null)
                findViewById<ImageView>(R.id.iv_count).visibility = GONE
                var drawable =
                    resources.getDrawable(R.mipmap.float_play)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                findViewById<TextView>(R.id.iv_play).setCompoundDrawables(null, drawable, null, null)
            }

        }
        findViewById<TextView>(R.id.iv_resize).setOnClickListener {
            mListener?.onResize()
        }

        // Stored settings are applied when the view is created: text colour, text size, background
        // colour, and the filterview height that is also used as the text's top margin.
        findViewById<MirrorTextView>(R.id.content).setTextColor(
            resources.getColor(
                AppConfig.getColor(
                    SettingsStore.webTextColor
                )
            )
        )
        findViewById<MirrorTextView>(R.id.content).setTextSize(SettingsStore.webTextZoom.toFloat())
        findViewById<ScrollView>(R.id.scrollview).setBackgroundColor(
            resources.getColor(
                AppConfig.getColor(
                    SettingsStore.webTextBgColor
                )
            )
        )
        // The cast below needs the content view's parent in the layout to be a LinearLayout; any
        // other parent type would make it throw.
        findViewById<RelativeLayout>(R.id.filterview).getLayoutParams().height =
            SettingsStore.webTextHeight

        (findViewById<MirrorTextView>(R.id.content).layoutParams as LinearLayout.LayoutParams).topMargin =
            SettingsStore.webTextHeight
        // Created last; the click listeners above only touch mHandler when tapped, which is after
        // initialize has returned.
        mHandler = BoardHandler(this)
    }

    var mData: String = ""
    var mMode = MODE_SCROLL

    /**
     * Setting plain text clears any grey reading highlight. mData is kept so that setAIText and
     * changeMode can rebuild the text.
     */
    fun initData(data: PrompterBean, mode: Int) {
        mData = data.content
        mMode = mode

        findViewById<MirrorTextView>(R.id.content).text = mData

    }

    var boardSetPanel: BoardSetPanel? = null

    var mScroll: Boolean = false

    var mListener: OnActionListener? = null

    //是否滚动
    fun scroll() {
        // Each call moves the view by webTextSpeed pixels. For example, with a speed of 4, each
        // call scrolls down 4px. Calls do nothing during the countdown, while stopped, or in AI
        // mode.
        if (mScroll && !mCounting && mMode == MODE_SCROLL)
            findViewById<ScrollView>(R.id.scrollview).smoothScrollBy(
                0, SettingsStore.webTextSpeed
            )
    }

    var mTime = COUNT_DOWN_SECONDS

    var mCounting = false

    //倒计时
    fun countdown() {
        // Decrements before testing. Starting from 3, the ticks show count2, then count1, and then
        // at 0 hide the image and switch to the pause icon.
        mTime--
        if (mTime == 0) {
            findViewById<ImageView>(R.id.iv_count).visibility = GONE
            mScroll = true
            mCounting = false
            var drawable =
                resources.getDrawable(R.mipmap.float_pause)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            findViewById<TextView>(R.id.iv_play).setCompoundDrawables(null, drawable, null, null)
        } else {
            mCounting = true
            when (mTime) {
                3 -> {
                    findViewById<ImageView>(R.id.iv_count).setImageResource(R.mipmap.count3)
                }
                2 -> {
                    findViewById<ImageView>(R.id.iv_count).setImageResource(R.mipmap.count2)
                }
                1 -> {
                    findViewById<ImageView>(R.id.iv_count).setImageResource(R.mipmap.count1)

                }
            }
            // WHAT_LIVE_TIME calls countdown again one second later.
            mHandler.sendEmptyMessageDelayed(BoardHandler.WHAT_LIVE_TIME, 1000)
        }
    }

    //镜像模式
    var mirrorMode = false

    class BoardHandler(panel: BoardPanel) : Handler() {

        /**
         * A weak reference, so queued messages do not keep the panel alive.
         */
        var mPanel: WeakReference<BoardPanel>? = null

        init {
            mPanel = WeakReference(panel)
        }

        companion object {
            const val WHAT_LIVE_TIME = 1
        }

        override fun handleMessage(msg: Message) {
            // If the panel has been garbage-collected, the message is dropped instead of calling
            // countdown.
            if (mPanel?.get() == null) {
                return
            }
            when (msg.what) {
                WHAT_LIVE_TIME ->
                    mPanel?.get()?.countdown()
            }
        }

        /**
         * Clears every queued message; the only message this class sends is WHAT_LIVE_TIME.
         */
        fun release() {
            removeCallbacksAndMessages(null)
        }
    }

    fun release() {
        // Cancels any pending countdown tick, so countdown is not called after this.
        mHandler.release()
    }

    //滚动状态 切换播放模式
    fun changeMode(ai: Boolean) {
        if (ai) {
            mMode = MODE_AI
        } else {
            mMode = MODE_SCROLL
        }
        // Restores plain text, dropping the grey span that setAIText applied.
        findViewById<MirrorTextView>(R.id.content).text = mData

        mScroll = false
        mCounting = false
        mHandler.removeCallbacksAndMessages(null)
        findViewById<ImageView>(R.id.iv_count).visibility = GONE
        var drawable =
            resources.getDrawable(R.mipmap.icon_board_play)
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        findViewById<TextView>(R.id.iv_play).setCompoundDrawables(null, drawable, null, null)

        // Both modes restart from the top with playback stopped, and AI reading from the first
        // character and line.
        aiPosition = 0
        mCurrentLine = 1
        findViewById<ScrollView>(R.id.scrollview).smoothScrollTo(0, 0)
        mListener?.onAI(ai)
    }


    //AI语音识别控制滚动
    fun setAIText(end: Boolean, contentStr: String) {
        // Measured once, on the first call: line count, average line height (for example 1200px
        // over 10 lines gives 120) and characters per line (for example 300 characters over 10
        // lines gives 30). This needs the text to be laid out with at least one line.
        if (mLineHeight == 0) {
            mLineCount = findViewById<MirrorTextView>(R.id.content).getLayout().lineCount
            mLineHeight = findViewById<MirrorTextView>(R.id.content).getLayout().height/mLineCount
            mChangeRadius = mData.length/mLineCount
            Log.e("Board","$mLineHeight $mLineCount $mChangeRadius")
        }
        // An empty script has nothing to match, so the call returns.
        if (mData.length <= 0) {
            return
        }
        // An empty partial result has no character to match yet.
        if (!end && contentStr.isNotEmpty()) {
            // Only the last character of the recognised text is matched.
            val boardContent = contentStr.substring(contentStr.length-1, contentStr.length)
            //返回字摩差n个 切割
            val aimText = mData.substring(aiPosition,
                if (mData.length > aiPosition + ERROR_LENGTH) aiPosition + ERROR_LENGTH else mData.length
            )
            var index:Int = 0
            // The loop keeps the first occurrence in the window, so a repeated character moves
            // aiPosition the least.
            if (aimText.contains(boardContent)) {
                index = -1
                for(i in 0..(aimText.length-1)) {
                    if (aimText[i].toString().equals(boardContent)) {
                        index = i
                        break
                    }
                }
                // For example, with aiPosition 5 and a match at offset 3, aiPosition becomes 5 + 3
                // + 1 = 9.
                aiPosition = aiPosition+index+boardContent.length
                // A new span over the whole script greys characters 0 to aiPosition, replacing the
                // previous highlight.
                val style = SpannableString(mData)
                style.setSpan(
                    ForegroundColorSpan(
                        resources.getColor(R.color.main_gray_line_trans)
                    ),
                    0,
                    aiPosition,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<MirrorTextView>(R.id.content).text = style
                // For example, with 30 characters per line, the first scroll happens once
                // aiPosition passes 30 and the next once it passes 60. Each scroll moves the view
                // by one average line height.
                if (aiPosition > mChangeRadius*mCurrentLine) {
                    Log.e("Board","倍数滚动"+aiPosition)
                    //滚动一行
                    findViewById<ScrollView>(R.id.scrollview).smoothScrollBy(
                        0, mLineHeight
                    )
                    mCurrentLine++
                }
            }
            Log.e("Board","text:${contentStr} c:${boardContent} 匹配到文本pos ${index} 更改aiPosition ${aiPosition}")
        }
    }

    /**
     * Threshold multiplier for the next line scroll; changeMode resets it to 1.
     */
    var mCurrentLine = 1
    var mLineCount:Int = 0
    /**
     * Zero means the line height has not been measured yet, which triggers the measuring step in
     * setAIText.
     */
    var mLineHeight:Int = 0
    var mChangeRadius:Int = 0//每行字数
    /**
     * Size of the matching window after aiPosition; a recognised character further ahead than this
     * is not matched.
     */
    val ERROR_LENGTH = 10//语音识别匹配最大错误容许
    /**
     * Number of script characters treated as read; it is only ever increased by setAIText and
     * reset to 0 by changeMode.
     */
    var aiPosition = 0
}
