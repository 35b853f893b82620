/*
 * Builds the single Retrofit ApiService for the app's server. Its one OkHttp client reads
 * AppConfig's current token for each request, so a new sign-in applies at once. On any 401 it
 * posts "tokenInvalid" on the TokenInvalid bus channel and still returns the response to the
 * caller.
 */
package com.welvovel.base.api

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welvovel.base.AppConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * The server's address: the system property prompter.api.url, else the app's own host.
     */
    val baseUrl: String
        get() = System.getProperty("prompter.api.url", "http://app.example/api/")

    // Each request carries the user's token; a 401 answer means it is no longer valid.
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder().header("token", AppConfig.getToken()).build()
            val response = chain.proceed(request)
            if (response.code == 401) LiveEventBus.get<String>("TokenInvalid").post("tokenInvalid")
            response
        }
        .build()

    /**
     * Created on first use, so baseUrl is read only once and later changes to the property are
     * ignored.
     */
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
