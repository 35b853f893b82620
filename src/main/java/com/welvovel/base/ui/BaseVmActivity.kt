/*
 * Base activity tying one ViewModel to its screen. Subclasses name the class and fill the three
 * hooks, which main runs once, in order.
 */
package com.welvovel.base.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.welvovel.base.R
import com.welvovel.base.util.ToastUtil

/**
 * An AbsActivity with a view model: main creates it, then runs initView, observe and initData.
 */
abstract class BaseVmActivity<VM : BaseViewModel> : AbsActivity() {
    protected lateinit var mViewModel: VM

    abstract fun viewModelClass(): Class<VM>

    override fun main(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProvider(this).get(viewModelClass())
        initView()
        observe()
        initData()
        // The shared observers attach after the hooks. LiveData still delivers the latest value
        // once the activity starts, so values set during initData are not lost.
        mViewModel.submitting.observe(this) {
            if (it) showProgressDialog(R.string.loading) else hideProgressDialog()
        }
        mViewModel.toastStr.observe(this) { ToastUtil.show(it) }
    }

    open fun initView() {}

    open fun initData() {}

    open fun observe() {}
}
