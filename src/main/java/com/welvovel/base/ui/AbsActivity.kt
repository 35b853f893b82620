/*
 * Provides a base screen that subclasses fill in through getLayoutId and main. onCreate records
 * the tag and context, initializes ImmersionBar, sets the subclass layout and then calls main.
 * After that it listens for login-state events that close the screen. The header helpers look up
 * views by fixed ids and do nothing when the layout lacks them. A single progress dialog is
 * tracked in one field that showProgressDialog sets and hideProgressDialog clears.
 */
package com.welvovel.base.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.welvovel.base.R
import com.welvovel.base.util.bus.USER_LOGIN_STATE_CHANGED
import com.jeremyliao.liveeventbus.LiveEventBus

abstract class AbsActivity : AppCompatActivity() {
    /**
     * Holds the runtime class's simple name, so each subclass gets its own name rather than this
     * class's.
     */
    protected var mTag: String? = null
    protected var mContext: Context? = null
    protected var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTag = javaClass.simpleName
        mContext = this
        ImmersionBar.with(this)
            .init()
        // The layout is set before main runs, so main can already find its views.
        setContentView(getLayoutId())
        // main runs before the login observer is registered below.
        main(savedInstanceState)
        // Any change of the login state closes the screen
        LiveEventBus.get(USER_LOGIN_STATE_CHANGED, Boolean::class.java).observe(this) {
            finish()
        }
    }

    protected abstract fun main(savedInstanceState: Bundle?)

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected fun setHeadTitle(title: String?) {
        findViewById<TextView>(R.id.tv_head_title)?.text = title
    }

    /**
     * Shows the text action and hides the image action. setHeadRightImg does not hide the text, so
     * calling the image setter after this one leaves both actions visible.
     */
    fun setHeadRightText(text: String?) {
        findViewById<TextView>(R.id.tv_head_action)?.apply {
            visibility = View.VISIBLE
            setText(text)
        }

        findViewById<ImageView>(R.id.iv_head_action)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Also forces the text action visible, even if setHeadRightText was never called.
     */
    fun setHeadRightTextColor(color: Int) {
        findViewById<TextView>(R.id.tv_head_action)?.apply {
            visibility = View.VISIBLE
            setTextColor(color)
        }
    }

    fun setHeadRightImg(@DrawableRes resId: Int) {
        findViewById<ImageView>(R.id.iv_head_action)?.apply {
            visibility = View.VISIBLE
            setImageResource(resId)
        }
    }

    /**
     * The public (View) signature fits an android:onClick handler. Only iv_head_back is acted on,
     * and clicks from any other id are ignored.
     */
    fun backClick(v: View) {
        when (v.id) {
            R.id.iv_head_back -> onBackPressed()
        }
    }

    fun setBackVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.iv_head_back)?.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setHeadVisible(visible: Boolean){
        findViewById<View>(R.id.head_layout)?.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The clicked view is ignored. Subclasses react by overriding onActionClick, which does
     * nothing by default.
     */
    fun actionClick(v: View) {
        onActionClick()
    }

    open fun onActionClick() {}

    protected abstract fun getLightMode(): Boolean

    internal var progressDialogFragment: ProgressDialogFragment? = null

    fun showProgressDialog(@StringRes message: Int) {
        // Created and shown once until hidden. A second call adds nothing, also before the first
        // one's transaction has run (isAdded is still false then).
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
            progressDialogFragment!!.show(supportFragmentManager, message, false)
        }
    }

    /**
     * Clearing the field lets the next showProgressDialog create a new fragment. When no dialog is
     * shown, this does nothing.
     */
    fun hideProgressDialog() {
        progressDialogFragment?.dismiss()
        progressDialogFragment = null
    }
}
