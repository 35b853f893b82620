/*
 * Holds the VIP info for the personal-center screen. getVipInfo fetches it inside launch and
 * stores it in vipInfo, which the fragment observes.
 */
package com.welvovel.main.user

import androidx.lifecycle.MutableLiveData
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.ui.BaseViewModel

class NotificationsViewModel : BaseViewModel() {

    var vipInfo = MutableLiveData<VIPInfoBean>()

    fun getVipInfo() {
        launch({
            vipInfo.value = RetrofitClient.apiService.GetUserVipInfo().apiData()
        }, {

        })
    }
}
