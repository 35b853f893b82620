/*
 * Holds five required mutable String fields; equality and copy come from all five.
 */
package com.welvovel.base.bean

data class PayKnownBean(
    var id: String,
    var tpye: String,
    var title: String,
    var content: String,
    var create_time: String
)
