/*
 * Drives the floating board from a background service. onCreate registers observers on the
 * SHOW_FLOAT and SCROLL bus channels and starts a self-rescheduling handler loop. Each tick posts
 * 0 on SCROLL, and the scroll observer turns that into FloatCircleWinManager.scroll. A SHOW_FLOAT
 * event builds or reuses the singleton window, loads the bean and shows it. onDestroy stops the
 * loop and removes both observers.
 */
package com.welvovel.main.flow

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import androidx.lifecycle.Observer
import com.welvovel.base.bean.PrompterBean
import com.welvovel.main.R
import com.welvovel.base.util.bus.SCROLL
import com.welvovel.base.util.bus.SHOW_FLOAT
import com.jeremyliao.liveeventbus.LiveEventBus

class FloatWindowService : Service() {

    companion object{
        val TAG = "FloatWindowService"
        /**
         * The value is read on every tick, so changing it alters the delay from the next scheduled
         * message onward.
         */
        var SCROLL_SPEED_MILLSECONDS = 100L
    }

    var floatWinManager: FloatCircleWinManager? = null
    private var notificationManager: NotificationManager? = null
    private val notificationId = "serviceid"
    private val notificationName = "WindowHandleService"
    // Re-arms itself and posts a "scroll" tick every SCROLL_SPEED_MILLSECONDS
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Rescheduling happens before posting, so the loop keeps going until onDestroy clears
            // the queue.
            sendEmptyMessageDelayed(-100, SCROLL_SPEED_MILLSECONDS)
            LiveEventBus.get(SCROLL, Int::class.javaObjectType).post(0)
        }
    }

    // Kept so onDestroy can remove them: a destroyed service must stop listening.
    private val showObserver = Observer<PrompterBean> { FloatWindowsShow(it) }
    /**
     * floatWinManager stays null until the first SHOW_FLOAT event, so ticks before then do
     * nothing.
     */
    private val scrollObserver = Observer<Int> { floatWinManager?.scroll() }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }


    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "FloatWindowService onCreate")
        notificationManager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH)
            // On API 26 and later the channel must exist before a notification carrying its id can
            // be posted.
            notificationManager!!.createNotificationChannel(channel)
        }
        startForeground(1, getNotification())
        stopForeground(true)
        LiveEventBus.get(SHOW_FLOAT, PrompterBean::class.java).observeForever(showObserver)
        LiveEventBus.get(SCROLL, Int::class.javaObjectType).observeForever(scrollObserver)
        handler.sendEmptyMessageDelayed(-100, SCROLL_SPEED_MILLSECONDS)
    }

    override fun onDestroy() {
        // Clears every pending tick, which ends the loop because only handleMessage schedules the
        // next one.
        handler.removeCallbacksAndMessages(null)
        LiveEventBus.get(SHOW_FLOAT, PrompterBean::class.java).removeObserver(showObserver)
        LiveEventBus.get(SCROLL, Int::class.javaObjectType).removeObserver(scrollObserver)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers the observers and the loop.
        return START_STICKY
    }


    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }


    private fun getNotification(): Notification {
        val builder = Notification.Builder(this)
            .setSmallIcon(R.mipmap.app_logo)
            .setContentTitle("提词器")
            .setContentText("提词器")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId)
        }
        return builder.build()
    }

    fun FloatWindowsShow(bean: PrompterBean) {
        Log.e(TAG, "收到文本消息：${bean.content}")
        floatWinManager = FloatCircleWinManager.instance
        // initView does nothing after its first call, so repeated events reuse the same window and
        // only replace its data.
        floatWinManager!!.initView(applicationContext)
        floatWinManager!!.setData(bean)
        floatWinManager!!.floatWindow.show()
    }


}
