package com.welvovel.base.util.bus

/**
 * Values are channel names for Bus. Each must be unique, or events on shared names mix.
 */
const val PAY_WX = "pay_wx"          //微信支付回调
const val PAY_AL = "pay_ali"         //阿里支付回调
const val LOGIN_WX = "login_wx"         //微信登录
const val USER_LOGIN_STATE_CHANGED = "user_login_state_changed"     //登录状态改变
const val SCROLL = "scroll"     //滚动
const val SHOW_FLOAT = "show_float"     //浮窗显示
const val SCROLL_MODE = "scroll_mode"     //滚动模式
