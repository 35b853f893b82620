/*
 * Builds the dialog of a DialogFragment from subclass hooks: the layout, style, cancel rule and
 * window attributes. onCreateDialog inflates the layout into mRootView, which later findViewById
 * calls search. On every resume, the dialog's window is set to immersive mode with the navigation
 * bar hidden. Child views report clicks through mListener.
 */
package com.welvovel.base.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import java.lang.ref.WeakReference

abstract class AbsDialogFragment : DialogFragment() {
    protected var mContext: Context? = null
    protected lateinit var mRootView: View
    /**
     * Set by setOnChildClickListener, and a later call replaces the earlier listener. It stays
     * null until one is set.
     */
    protected var mListener: OnChildViewClickListener? = null

    fun interface OnChildViewClickListener {
        fun onClick(@IdRes viewId: Int, obj1: Any?, obj2: Any?)
    }

    fun setOnChildClickListener(listener: OnChildViewClickListener) {
        mListener = listener
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int
    protected abstract fun getDialogStyle(): Int
    protected abstract fun canCancel(): Boolean
    protected abstract fun setWindowAttributes(mWindow: Window?)
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Reads the current activity. If the fragment is not attached, this is null and the !!
        // below throws.
        mContext = WeakReference(activity).get()
        // The layout is inflated without a parent, so the root's layout_ attributes are not
        // applied from a container.
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null)
        val dialog = Dialog(mContext!!, getDialogStyle())
        dialog.setContentView(mRootView)
        dialog.setCancelable(canCancel())
        // One canCancel value controls both back-key cancel and cancel on an outside touch.
        dialog.setCanceledOnTouchOutside(canCancel())
        val window = dialog.window
        setWindowAttributes(window)
        return dialog
    }

    /**
     * The cast is unchecked, so a wrong T only fails where the result is used, and an absent id
     * yields null. This must be called after onCreateDialog, or the lateinit mRootView throws.
     */
    fun <T : View?> findViewById(@IdRes id: Int): T {
        return mRootView.findViewById<View>(id) as T
    }

    override fun onResume() { //auto hide system bars, immersive
        super.onResume()
        // The flags are set again on each resume, since the dialog may be null here, in which case
        // nothing happens.
        hideSystemUI(dialog?.window)
    }

    fun hideSystemUI(window: Window?) {
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide nav bar
    }
}
