/*
 * Sends an edited prompter line to the server as a JSON body and publishes whether the update
 * succeeded. The activity sets id first and then calls create.
 */
package com.welvovel.main.publish

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.ui.BaseViewModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class CopyEditingViewModel : BaseViewModel() {

    var id = ""
    val createResult = MutableLiveData<Boolean>()

    fun create(title: String, content: String) {
        // Gson turns this map into a flat JSON object with id, title and content keys.
        val params = HashMap<String, String>()
        params["id"] = id
        params["title"] = title
        params["content"] = content
        var requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), Gson().toJson(params))
        // The second block given to launch is empty, so a failed request never updates
        // createResult.
        launch({
            createResult.value = RetrofitClient.apiService.updatePrompter(requestBody).apiData()
        }, {})
    }

}
