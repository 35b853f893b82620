/*
 * Holds ten required, non-null mutable String values for a payment, with no validation or logic.
 */
package com.welvovel.base.bean

data class PayBean(
    var appId: String,
    var mchId: String,
    var productId: String,
    var partnerId: String,
    var prepay_id: String,
    var order_no: String,
    var nonceStr: String,
    var timeStamp: String,
    var paySign: String,
    var content: String
)
