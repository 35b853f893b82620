/*
 * Loads the prompter list, deletes a single prompter and fetches VIP info through the shared API
 * service, publishing each result in LiveData for the screen to observe. Every request runs inside
 * the base class's launch with two blocks, and only the list load puts code in the second one,
 * where it resets the refresh flag.
 */
package com.welvovel.main.home

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.ui.BaseViewModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class HomeViewModel : BaseViewModel() {
    fun getList() {
        launch({
            val list = RetrofitClient.apiService.getPrompterList().apiData()
            dataList.value = list
            showRefresh.value = false
        }, {
            // The refresh flag is cleared in both blocks, so whichever one launch runs, the
            // spinner stops.
            showRefresh.value = false
        })
    }

    val dataList = MutableLiveData<List<PrompterBean>>(mutableListOf())
    val showRefresh = MutableLiveData<Boolean>()

    fun delete(position: Int) {
        // The position indexes the current dataList value, and the item is taken before the
        // request, so the later removal matches by object rather than by an index that may have
        // shifted.
        val item = dataList.value!![position]
        val map = hashMapOf<String, String>()
        map["id"] = item.id
        val body = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            Gson().toJson(map)
        )
        launch({
            RetrofitClient.apiService.deletePrompter(body).apiData()
            toastStr.value = "删除成功"
            (this.dataList.value!! as MutableList<PrompterBean>).remove(item)
            // Removing in place does not change the LiveData value, so the same list is assigned
            // again to notify observers.
            dataList.value = dataList.value
        }, {})
    }

    var vipInfo = MutableLiveData<VIPInfoBean>()

    fun getVipInfo() {
        launch({
            vipInfo.value = RetrofitClient.apiService.GetUserVipInfo().apiData()
        }, {})
    }
}
