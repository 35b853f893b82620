package com.welvovel.base.bean

/** WeChat's sign-in reply to an auth code. */
data class WxTokenBean(
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String?,
    val openid: String,
    val scope: String?,
    val unionid: String?
)

/** WeChat's profile of the signed-in user. */
data class WxUserBean(
    val openid: String,
    val nickname: String,
    val sex: Int,
    val language: String?,
    val city: String?,
    val province: String?,
    val headimgurl: String?,
    val unionid: String?
)
