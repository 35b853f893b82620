/*
 * Login result holding the profile, the token that getToken returns and a new-user flag.
 */
package com.welvovel.base

data class LoginBean(
        val info: UserInfo,
        val access_token: String,
        val is_newUser: Boolean
)
