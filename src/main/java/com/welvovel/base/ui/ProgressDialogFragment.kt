package com.welvovel.base.ui

import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

import com.welvovel.base.R
import com.just.agentweb.AgentWebUtils

/**
 * 加载进度dialog
 *
 */
class ProgressDialogFragment : AbsDialogFragment() {

    /**
     * Stays null unless show(fragmentManager, messageResId) was used; onActivityCreated then falls
     * back to R.string.loading.
     */
    private var messageResId: Int? = null

    companion object {
        fun newInstance(): ProgressDialogFragment {
            return ProgressDialogFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_progress_dialog
    override fun getDialogStyle(): Int = R.style.dialog2

    override fun setWindowAttributes(window: Window?) {
        // Window is 100x100 dp, centred; a null window throws here.
        window!!.attributes = window.attributes.apply {
            width = AgentWebUtils.dp2px(mContext, 100f)
            height = AgentWebUtils.dp2px(mContext, 100f)
            gravity = Gravity.CENTER
        }

    }

    /**
     * The message id is stored before showing so onActivityCreated can read it; not cancelable by
     * default.
     */
    fun show(fragmentManager: FragmentManager, @StringRes messageResId: Int, isCancelable: Boolean = false) {
        this.messageResId = messageResId
        setCancelable(isCancelable)
        show(fragmentManager, "progressDialogFragment")
    }

    override fun canCancel(): Boolean {
        return false
    }

    /**
     * The content comes from onCreateDialog, so the fragment has no view of its own and
     * onViewCreated never runs; the message is set on the dialog's view here instead.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val tvMessage: TextView = findViewById(R.id.tvMessage)
        tvMessage.text = getString(messageResId ?: R.string.loading)
    }
}
