package com.welvovel.base.bean

/**
 * version_number is an Int, so versions compare numerically; is_must true means a forced update.
 */
data class UpDateBean(
    var version_number:Int,//版本编号
    var version_title:String,//版本标题
    var version_remark:String,//版本描述
    var download_url:String,//下载地址
    var is_must :Boolean,//0是不用强制更新 1 强制更新
)
