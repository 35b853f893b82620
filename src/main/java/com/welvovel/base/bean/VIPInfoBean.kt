/*
 * Carries thirteen read-only values, six flags and seven strings, which compare field by field
 * because it is a data class.
 */
package com.welvovel.base.bean

data class VIPInfoBean (
    val FindRedRemind:Boolean,

    val MyRedRemind:Boolean,

    val btnName:String,

    val isDaiLi:Boolean,

    val isShowPayButton:Boolean,

    val isShowPopMessage:Boolean,

    val isUserVip:Boolean,

    val myInviteURL:String,

    val showMessage:String,

    val showPopMessage:String,

    val vip_endTime:String,

    val vip_level:String,

    val vip_name:String

)
