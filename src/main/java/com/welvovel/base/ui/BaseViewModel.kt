/*
 * Base for the app's view models: one coroutine launcher plus the two LiveData fields that
 * BaseVmActivity and BaseVmFragment observe on every screen.
 */
package com.welvovel.base.ui

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * launch runs block on viewModelScope (the main thread); a failure goes to error instead.
 * submitting drives the screen's progress dialog and toastStr its toasts.
 */
open class BaseViewModel : ViewModel() {
    val submitting = MutableLiveData<Boolean>()
    val toastStr = MutableLiveData<String>()

    fun launch(block: suspend () -> Unit, error: suspend (Throwable) -> Unit = {}) =
        viewModelScope.launch {
            try {
                block()
            } catch (e: Throwable) {
                Log.e(javaClass.simpleName, "request failed", e)
                error(e)
            }
        }
}
