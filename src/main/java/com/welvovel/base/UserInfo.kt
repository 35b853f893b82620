/*
 * User profile nested in LoginBean; Gson uses these property names as the stored JSON keys.
 */
package com.welvovel.base

data class UserInfo(
        val openid: String,
        val app_openid: String,
        val app_code: String,
        val id: String,
        val nickname: String,
        val user_phone: String,
        val headimgurl: String,
        val sex: Int
)
