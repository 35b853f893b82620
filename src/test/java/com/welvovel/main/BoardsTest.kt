/*
 * Drives the teleprompter boards end to end under Robolectric: BoardActivity in scroll or AI mode,
 * its settings panel, the reading position driven by speech, and the floating windows that
 * FloatingService, SettingService and FloatWindowService add through WindowManager. Each test
 * advances the main looper with idleFor, so countdowns and scroll ticks happen in simulated time.
 * It then reads the results back from views, SettingsStore and the services. Speech is fed in
 * through MyRecognizer.hear, which returns one entry per recognition that received the words, so
 * its size shows whether anything listens. The floating-window test removes its sticky EventBus
 * event at the end so later tests never see it.
 */
package com.welvovel.main

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welvovel.base.bean.MessageEvent
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.store.SettingsStore
import com.welvovel.base.util.AutoScrollView
import com.welvovel.base.util.widget.MirrorTextView
import com.welvovel.main.board.BoardActivity
import com.welvovel.main.board.BoardPanel
import com.welvovel.main.board.BoardSetPanel
import com.welvovel.main.flow.FloatWindowService
import com.welvovel.main.service.FloatingService
import com.welvovel.main.service.SettingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The scroll and AI boards, their settings panel, and the floating windows. */
class BoardsTest : PhoneTest() {
    /**
     * Thirty copies of an eleven-character sentence, 330 characters in all, so the text is longer
     * than a screen and has room to scroll; only the content field is filled.
     */
    private val script = PrompterBean("", "", "", "", "", "一二三四五六七八九十。".repeat(30))

    /**
     * Launches BoardActivity with the script and a BoardPanel mode, then lets 100 ms pass so
     * anything the board posts on start has run before the test touches it.
     */
    private fun board(mode: Int) = launch(BoardActivity::class.java,
        Intent(app, BoardActivity::class.java).putExtra("bean", script).putExtra("mode", mode)).also { idleFor(100) }

    /** The views shown through WindowManager, over other apps. */
    private fun windowViews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views

    /**
     * Clicks the view with this id; its click listener runs synchronously.
     */
    private fun BoardActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun scrollBoardCountsDownThenScrollsOnTheTicks() {
        Robolectric.buildService(FloatWindowService::class.java).create() // the ticks MainActivity's service posts
        val board = board(BoardPanel.MODE_SCROLL)
        val scroll = board.findViewById<ScrollView>(R.id.scrollview)
        val count = board.findViewById<ImageView>(R.id.iv_count)
        // The first tap starts a countdown of one image per second, 3, 2 then 1, each checked
        // after a 1000 ms step; the text must not move until the countdown image is gone.
        board.tap(R.id.iv_play)
        assertEquals(R.mipmap.count3, shadowOf(count.drawable).createdFromResId)
        idleFor(1000)
        assertEquals(R.mipmap.count2, shadowOf(count.drawable).createdFromResId)
        idleFor(1000)
        assertEquals(R.mipmap.count1, shadowOf(count.drawable).createdFromResId)
        // Still at the top after two seconds, because scrolling waits for the countdown to end.
        assertEquals(0, scroll.scrollY)
        idleFor(1000)
        assertEquals(View.GONE, count.visibility)
        // One more second of ticks after the countdown moves the text down.
        idleFor(1000)
        assertTrue(scroll.scrollY > 0)

        // The same play button pauses, so scrollY stays where it was across a second of ticks.
        board.tap(R.id.iv_play)
        val paused = scroll.scrollY
        idleFor(1000)
        assertEquals(paused, scroll.scrollY)

        // The eye button mirrors the text, the two orientation buttons set the requested
        // orientation directly, and close finishes the activity.
        board.tap(R.id.iv_eye)
        assertTrue(board.findViewById<MirrorTextView>(R.id.content).mMirror)
        board.tap(R.id.iv_landspace)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, board.requestedOrientation)
        board.tap(R.id.iv_portrit)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, board.requestedOrientation)
        board.tap(R.id.iv_close)
        assertTrue(board.isFinishing)
    }

    @Test
    fun settingsPanelStoresAndAppliesAtOnce() {
        val board = board(BoardPanel.MODE_SCROLL)
        // The settings button adds a BoardSetPanel as the last child of the container, which is
        // how it is found after 100 ms.
        board.tap(R.id.iv_set)
        idleFor(100)
        val panel = board.findViewById<View>(R.id.container).let { (it as android.view.ViewGroup).getChildAt(it.childCount - 1) }
        assertTrue(panel is BoardSetPanel)
        val content = board.findViewById<MirrorTextView>(R.id.content)

        // Picking colour item 2 stores index 2 and paints the text with R.color.setting3, with no
        // idling needed.
        panel.findViewById<RecyclerView>(R.id.rv_text_color).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, SettingsStore.webTextColor)
        assertEquals(board.getColor(R.color.setting3), content.currentTextColor)
        panel.findViewById<RecyclerView>(R.id.rv_bg_color).findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        assertEquals(5, SettingsStore.webTextBgColor)
        // Setting progress fires the listener at once; zoom 40 is applied in sp, so the text size
        // is 40 × scaledDensity pixels, within half a pixel.
        panel.findViewById<SeekBar>(R.id.seek_text_size).progress = 40
        assertEquals(40, SettingsStore.webTextZoom)
        assertEquals(40f * board.resources.displayMetrics.scaledDensity, content.textSize, 0.5f)
        // Height 120 becomes both the filter view's height and the text's top margin, in raw
        // pixels.
        panel.findViewById<SeekBar>(R.id.seek_text_height).progress = 120
        assertEquals(120, board.findViewById<View>(R.id.filterview).layoutParams.height)
        assertEquals(120, (content.layoutParams as LinearLayout.LayoutParams).topMargin)
        panel.findViewById<SeekBar>(R.id.seek_text_speed).progress = 9
        assertEquals(9, SettingsStore.webTextSpeed)

        // Checking AI switches the board panel to MODE_AI and starts a recognition, so a heard
        // word reaches exactly one listener.
        panel.findViewById<View>(R.id.cb_ai).performClick()
        assertEquals(BoardPanel.MODE_AI, board.findViewById<BoardPanel>(R.id.boardpanel).mMode)
        assertEquals(1, MyRecognizer.hear("一").size) // the AI mode listens
        // Closing detaches the panel from the container.
        panel.findViewById<TextView>(R.id.tv_set_close).performClick()
        assertTrue(panel.parent == null)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout: lines of the screen's width
    fun aiBoardGreysWhatWasReadAndScrollsLineByLine() {
        // NATIVE graphics gives real line breaks, so mChangeRadius is used below as the number of
        // characters on one line.
        val board = board(BoardPanel.MODE_AI)
        val content = board.findViewById<MirrorTextView>(R.id.content)
        // An empty result greys nothing.
        MyRecognizer.hear("") // nothing made out yet
        idle()
        MyRecognizer.hear("一二三")
        idle()
        // Exactly one colour span covers what was read; for the three heard characters it ends at
        // 3.
        val span = (content.text as Spanned).let { it.getSpans(0, it.length, ForegroundColorSpan::class.java).single() to it }
        assertEquals(3, span.second.getSpanEnd(span.first))

        // Reading on, one character at a time, past the end of the first line scrolls a line.
        val panel = board.findViewById<BoardPanel>(R.id.boardpanel)
        val perLine = panel.mChangeRadius
        // Each call hears a longer prefix, as partial results would; with 20 characters per line,
        // for instance, the last prefix has 21, one into the second line, so aiPosition is 21 and
        // mCurrentLine is 2.
        for (read in 4..perLine + 1) MyRecognizer.hear(script.content.substring(0, read))
        idle()
        assertEquals(perLine + 1, panel.aiPosition)
        assertEquals(2, panel.mCurrentLine)

        // AI switched on anew in the settings panel: reading starts over from the top.
        board.tap(R.id.iv_set)
        idleFor(100)
        board.findViewById<View>(R.id.cb_ai).performClick()
        MyRecognizer.hear("一")
        idle()
        assertEquals(1 to 1, panel.aiPosition to panel.mCurrentLine)
    }

    @Test
    fun floatingWindowShowsScrollsAndIsSetFromTheSettingsWindow() {
        // Overlay permission is granted so the services may add windows.
        ShadowSettings.setCanDrawOverlays(true)
        // A text size set in the settings window while no floating window was open.
        EventBus.getDefault().postSticky(MessageEvent().apply { fontSize = 5 })
        // Started with the script and a 1080 × 1920 size; the window it adds is the last view the
        // window manager holds.
        val floating = Robolectric.buildService(FloatingService::class.java,
            Intent(app, FloatingService::class.java).putExtra("content", script.content).putExtra("width", 1080).putExtra("height", 1920))
            .create().startCommand(0, 1)
        val service = floating.get()
        val window = windowViews().last()
        assertEquals(script.content, window.findViewById<TextView>(R.id.tv_content).text.toString())
        // The sticky font size 5, posted before the service existed, shows as 20 sp.
        assertEquals(20f * app.resources.displayMetrics.scaledDensity, window.findViewById<TextView>(R.id.tv_content).textSize, 0.5f)

        // Auto start is followed by 3100 ms of simulated time, by which the scroll view has
        // scrolled.
        window.findViewById<View>(R.id.image_auto_start).performClick()
        idleFor(3100)
        assertTrue(window.findViewById<AutoScrollView>(R.id.autoScrollView).isScrolled())
        // The small button mirrors the scroll view horizontally, giving scaleX -1.
        window.findViewById<View>(R.id.image_small).performClick()
        assertEquals(-1f, window.findViewById<View>(R.id.autoScrollView).scaleX)
        // Rotation stores the landscape flag and shows the rl_heng layout, whose image_heng_xz
        // button is clicked next.
        window.findViewById<View>(R.id.image_rotation).performClick()
        assertTrue(SettingsStore.floatIsHeng)
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.rl_heng).visibility)
        window.findViewById<View>(R.id.image_heng_xz).performClick()

        // Drag the resize handle from (100, 100) 50 px right and 80 px down: the new size is stored.
        val handle = window.findViewById<View>(R.id.image_suofang)
        // Sends a down at (100, 100), then a move and an up at (x, y), to the handle, each as a
        // new MotionEvent stamped with the current uptime.
        fun drag(x: Float, y: Float) = listOf(Triple(MotionEvent.ACTION_DOWN, 100f, 100f), Triple(MotionEvent.ACTION_MOVE, x, y), Triple(MotionEvent.ACTION_UP, x, y))
            .forEach { (action, ax, ay) -> handle.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, ax, ay, 0)) }
        // Width is read before the drag so the stored width can be compared with it: 150 - 100
        // gives 50 px more.
        val width = service.width
        drag(150f, 180f)
        assertEquals(width + 50, SettingsStore.floatWidth)
        // Dragged inward far past the window's size, it keeps a size that shows.
        drag(-5000f, -5000f)
        assertTrue(SettingsStore.floatWidth > 0 && SettingsStore.floatHeight > 0)

        // The open-other panel holds app shortcuts; the app tried here is not installed under
        // Robolectric, so the only result is a toast.
        window.findViewById<View>(R.id.image_open_other).performClick()
        window.findViewById<View>(R.id.image_douyin).performClick()
        assertEquals("请先安装抖音", lastToast())

        // The settings window: background level 5 is alpha 128, speed level 30 scrolls a pixel every 14 ms.
        val settingService = Robolectric.buildService(SettingService::class.java).create().startCommand(0, 1)
        val settings = windowViews().last()
        // The new alpha is stored and applied to the floating window's background without idling.
        settings.findViewById<SeekBar>(R.id.seek_bg_clr).progress = 5
        assertEquals(128, SettingsStore.floatBgAlpha)
        assertEquals(128, window.findViewById<View>(R.id.rl_view).background.alpha)
        // The mapping runs inversely: level 30 gives 14 ms per pixel and level 5 gives 95 ms, so
        // higher levels scroll faster.
        settings.findViewById<SeekBar>(R.id.seek_speed).progress = 30
        assertEquals(14, SettingsStore.floatSpeedInt)
        settings.findViewById<SeekBar>(R.id.seek_speed).progress = 5
        assertEquals(95, SettingsStore.floatSpeedInt)
        // Font colour button 2 recolours the floating text with R.color.setting2.
        settings.findViewById<View>(R.id.font_clr_2).performClick()
        assertEquals(app.getColor(R.color.setting2), window.findViewById<TextView>(R.id.tv_content).currentTextColor)
        // Settings opened again: the floating window stops the settings service and starts it anew.
        settingService.destroy()
        Robolectric.buildService(SettingService::class.java).create().startCommand(0, 1)
        assertFalse(windowViews().contains(settings))

        // Started again, as by another shoot: the new window takes the old one's place.
        floating.startCommand(0, 2)
        assertFalse(windowViews().contains(window))
        val again = windowViews().last()
        // Close removes the replacement window as well.
        again.findViewById<View>(R.id.image_close).performClick()
        assertFalse(windowViews().contains(again))
        // Removes the sticky font-size event so later tests start without it.
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Test
    fun showFloatOpensTheBoardWindow() {
        ShadowSettings.setCanDrawOverlays(true)
        // A service created and destroyed at once, kept to check that destroy clears its window
        // manager and ends its show_float subscription.
        val stopped = Robolectric.buildService(FloatWindowService::class.java).create().destroy().get()
        Robolectric.buildService(FloatWindowService::class.java).create()
        // Posting the script on show_float makes the live service add a BoardPanel as an overlay;
        // single() below also shows that the stopped service added none.
        LiveEventBus.get("show_float", PrompterBean::class.java).post(script)
        idle()
        assertNull(stopped.floatWinManager) // a stopped service no longer listens
        val panel = windowViews().filterIsInstance<BoardPanel>().single()
        assertEquals(script.content, panel.findViewById<TextView>(R.id.content).text.toString())
        // The panel shown as a window gets a listener.
        assertNotNull(panel.mListener)
    }
}
