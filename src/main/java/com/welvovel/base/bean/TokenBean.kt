/*
 * Data class holding six token-related values, all stored as mutable strings.
 */
package com.welvovel.base.bean

data class TokenBean (
     var refresh_token :String,
     var expires_in :String,
     var session_key :String,
     var access_token :String,
     var scope :String,
     var session_secret :String
        )
