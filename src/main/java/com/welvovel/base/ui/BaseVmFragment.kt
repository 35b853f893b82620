/*
 * Base fragment that inflates getLayoutId's layout unattached. Once the view exists, it creates
 * its own ViewModel and calls initView, then observe. Unlike BaseVmActivity, it has no initData
 * step. Its progress state is shown through the host activity's dialog.
 */
package com.welvovel.base.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.welvovel.base.R
import com.welvovel.base.util.ToastUtil

/**
 * A fragment with a view model of its own: once the view exists it runs initView, then observe.
 */
abstract class BaseVmFragment<VM : BaseViewModel> : Fragment() {
    protected lateinit var mViewModel: VM
    /**
     * Set in onAttach, so it is ready before onCreateView and every hook.
     */
    protected lateinit var mContext: Context

    abstract fun viewModelClass(): Class<VM>

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, not the activity, so sibling fragments never share the model.
        // The same instance survives view recreation.
        mViewModel = ViewModelProvider(this).get(viewModelClass())
        initView()
        observe()
        // Observing with viewLifecycleOwner removes these observers with the view, so a recreated
        // view does not stack duplicates.
        mViewModel.submitting.observe(viewLifecycleOwner) {
            // The progress dialog belongs to the host; a host that is not an AbsActivity shows
            // none.
            val activity = activity as? AbsActivity ?: return@observe
            if (it) activity.showProgressDialog(R.string.loading) else activity.hideProgressDialog()
        }
        mViewModel.toastStr.observe(viewLifecycleOwner) { ToastUtil.show(it) }
    }

    open fun initView() {}

    open fun observe() {}
}
