/*
 * Keeps one process-wide floating board. The first initView measures the screen, builds a
 * BoardPanel with its action callbacks, and wraps it in a movable, semi-transparent FloatWindow
 * placed at the top-left. Callers must run initView before setData, scroll or any use of
 * floatWindow. setData loads content in scroll mode, and scroll passes each tick on to the panel.
 */
package com.welvovel.main.flow

import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.WindowManager
import com.fenggit.floatwindow.FloatWindow
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.util.ToastUtil
import com.welvovel.main.board.BoardPanel

class FloatCircleWinManager private constructor() {

    companion object {
        /**
         * Synchronized lazy initialization yields a single instance even when several threads
         * touch it first.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FloatCircleWinManager()
        }
    }

    /**
     * Assigned only at the end of initView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var floatWindow: FloatWindow

    var mView: BoardPanel? = null
    var size = 0
    var screenWidth: Int = 0
    var screenHeight: Int = 0


    fun initView(context: Context) {
        // The panel doubles as a built-once flag, so later contexts are ignored and the screen is
        // not measured again.
        if (mView != null) {
            return
        }

        screenWidth = getScreenWidth(context)
        screenHeight = getScreenHeight(context)

        Log.e(javaClass.simpleName, "${screenWidth}:${screenHeight}")
        mView = BoardPanel(context)
        mView?.mListener = (object :BoardPanel.OnActionListener{
            override fun onClose() {
                // Hides rather than destroys the window, so the same panel can be shown again
                // later.
                floatWindow.hidden()
            }

            override fun onProtrait() {
                mView?.rotation = 0f
            }

            override fun onLandSpace() {
                mView?.rotation = 90f
            }

            override fun onResize() {
                ToastUtil.show("悬浮模式下不支持比例缩放")
            }

            override fun onAI(ai: Boolean) {
                if(ai){
                    ToastUtil.show("悬浮模式暂不支持AI提词")
                }
            }
        })
        floatWindow = FloatWindow.With(context, mView).setAutoAlign(false).setModality(false)
            .setMoveAble(true).setAlpha(0.7f).setStartLocation(0, 0).setWidth(screenWidth).setHeight(screenWidth).create()
    }

    fun setData(bean: PrompterBean){
        mView?.initData(bean,BoardPanel.MODE_SCROLL)
    }


    fun getScreenHeight(mContext: Context): Int {
        val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        // The size follows the current rotation, so width and height swap when the device turns.
        windowManager.defaultDisplay.getSize(size)
        return size.y
    }


    fun getScreenWidth(mContext: Context): Int {
        val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size.x
    }

    fun scroll(){
        mView?.scroll()
    }


}
