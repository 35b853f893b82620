/*
 * Loads the VIP product list and the membership notice, and creates WeChat or Alipay orders,
 * putting each server result into its own LiveData for observers. Each request runs through the
 * base class launch, and the second lambda given to it is empty. The two order methods send the
 * same JSON fields and differ only in pay_type, endpoint and target LiveData.
 */
package com.welvovel.main.vip

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welvovel.base.BaseApp
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.bean.PayBean
import com.welvovel.base.bean.PayKnownBean
import com.welvovel.base.bean.PriceBean
import com.welvovel.base.ui.BaseViewModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import java.util.HashMap

class VipViewModel: BaseViewModel() {
    //会员列表
    val dataList =  MutableLiveData<List<PriceBean>>(mutableListOf())
    //会员须知
    val payKnown =  MutableLiveData<PayKnownBean>()
    //支付信息
    val payInfo =  MutableLiveData<PayBean>()
    //支付信息
    val payAliInfo =  MutableLiveData<PayBean>()

    //查询会员列表
    fun getList() {
        launch({
            // The non-null assertion makes a null result throw before menu is read.
            RetrofitClient.apiService.GetProductList().apiData()!!
                .menu.also {
                    dataList.value = it
                }
        }, { })
    }

    //获取下单支付信息
    fun getPayInfo(bean:PriceBean){
        val requestParams = HashMap<String, Any?>()
        requestParams["product_id"] = bean.product_id
        requestParams["device_id"] = BaseApp.deviceid
        requestParams["app_version"] = "1.0"
        requestParams["remark"] = ""
        requestParams["pay_type"] = "wechat"
        // Gson turns the map into a JSON object, with pay_type set to "wechat".
        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(),Gson().toJson(requestParams))
        launch({
            RetrofitClient.apiService.payIndex(requestBody).apiData()
                .also {
                    payInfo.value = it
                }
        }, { })
    }
    //获取下单支付信息
    fun getAliPayInfo(bean:PriceBean){
        val requestParams = HashMap<String, Any?>()
        requestParams["product_id"] = bean.product_id
        requestParams["device_id"] = BaseApp.deviceid
        requestParams["app_version"] = "1.0"
        requestParams["remark"] = ""
        // Only this value and the payAliIndex endpoint differ from getPayInfo.
        requestParams["pay_type"] = "alipay"
        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(),Gson().toJson(requestParams))
        launch({
            RetrofitClient.apiService.payAliIndex(requestBody).apiData()
                .also {
                    // Kept apart from payInfo, so WeChat and Alipay results are observed
                    // separately.
                    payAliInfo.value = it
                }
        }, { })
    }

    fun getPayKnown() {
        launch({
            // The result becomes the membership notice in payKnown.
            RetrofitClient.apiService.GetAboutConent().apiData()
                .also {
                    payKnown.value = it
                }
        }, { })
    }
}
