/*
 * Declares the app server's endpoints as Retrofit suspend calls. RetrofitClient.apiService builds
 * the implementation and resolves each relative path against its base url. Most replies come
 * wrapped in BaseResponse, and callers unwrap them with apiData, which throws ApiException on any
 * code but 200. The POST bodies arrive as ready-made RequestBody objects, so the caller picks the
 * JSON and its content type. A non-2xx HTTP status makes the suspended call throw instead of
 * returning.
 */
package com.welvovel.base.api

import com.welvovel.base.LoginBean
import com.welvovel.base.bean.BaiduQueryBean
import com.welvovel.base.bean.BaiduTaskBean
import com.welvovel.base.bean.BaseResponse
import com.welvovel.base.bean.PayBean
import com.welvovel.base.bean.PayKnownBean
import com.welvovel.base.bean.PriceResponse
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.bean.TokenBean
import com.welvovel.base.bean.UpDateBean
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.bean.WxTokenBean
import com.welvovel.base.bean.WxUserBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's server. Every call but the WeChat ones sends the signed-in user's token (RetrofitClient).
 */
interface ApiService {
    @GET("prompter/list")
    suspend fun getPrompterList(): BaseResponse<List<PrompterBean>>

    @POST("prompter/create")
    suspend fun createPrompter(@Body body: RequestBody): BaseResponse<Boolean>

    @POST("prompter/update")
    suspend fun updatePrompter(@Body body: RequestBody): BaseResponse<Boolean>

    @POST("prompter/delete")
    suspend fun deletePrompter(@Body body: RequestBody): BaseResponse<Boolean>

    @GET("user/vip")
    suspend fun GetUserVipInfo(): BaseResponse<VIPInfoBean>

    @GET("app/ad")
    suspend fun GetAdSwitch(): BaseResponse<Boolean>

    @GET("app/version")
    suspend fun GetAppVersion(): BaseResponse<UpDateBean>

    @GET("prompter/pc")
    suspend fun EditWordInComputer(@Query("type") type: Int): BaseResponse<String>

    @GET("wechat/token")
    suspend fun getWeChatToken(@Query("code") code: String): BaseResponse<WxTokenBean>

    /**
     * Returns WeChat's profile bare, with no BaseResponse code to check. accessToken and openId
     * are the fields of getWeChatToken's WxTokenBean.
     */
    @GET("wechat/userinfo")
    suspend fun getWeChatInfo(@Query("access_token") accessToken: String, @Query("openid") openId: String): WxUserBean

    @POST("user/login")
    suspend fun login(@Body body: RequestBody): BaseResponse<LoginBean>

    /**
     * Sends no body, so the request carries only the token header that RetrofitClient adds.
     */
    @POST("user/logoff")
    suspend fun LogOffUser(): BaseResponse<Boolean>

    @GET("product/list")
    suspend fun GetProductList(): BaseResponse<PriceResponse>

    @POST("pay/wechat")
    suspend fun payIndex(@Body body: RequestBody): BaseResponse<PayBean>

    @POST("pay/alipay")
    suspend fun payAliIndex(@Body body: RequestBody): BaseResponse<PayBean>

    @GET("pay/notes")
    suspend fun GetAboutConent(): BaseResponse<PayKnownBean>

    @GET("qiniu/token")
    suspend fun getQiNiuToken(): BaseResponse<String>

    @GET("video/url")
    suspend fun getVidgeoRealUrl(@Query("url") url: String): BaseResponse<String>

    @GET("baidu/token")
    suspend fun getBaiDuToken(): BaseResponse<TokenBean>

    /**
     * The speech-to-text calls pass the token from getBaiDuToken as a query parameter alongside
     * the body. Like getWeChatInfo, they return unwrapped beans.
     */
    @POST("baidu/create")
    suspend fun createBaiduTask(@Query("access_token") token: String, @Body body: RequestBody): BaiduTaskBean

    @POST("baidu/query")
    suspend fun queryBaiduTask(@Query("access_token") token: String, @Body body: RequestBody): BaiduQueryBean
}
