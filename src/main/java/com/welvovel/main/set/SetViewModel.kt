/*
 * Runs the log-off request inside launch and writes its apiData result into logoff, which
 * SetActivity observes; the error handler is empty.
 */
package com.welvovel.main.set

import androidx.lifecycle.MutableLiveData
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.ui.BaseViewModel

class SetViewModel : BaseViewModel() {

    var logoff: MutableLiveData<Boolean> = MutableLiveData()

    fun logOff() {
        launch({
            logoff.value = RetrofitClient.apiService.LogOffUser().apiData()
        }, {
        })
    }
}
