/*
 * Pairs a mutable list of PriceBean entries with one coupon string.
 */
package com.welvovel.base.bean

data class PriceResponse(
    var menu: MutableList<PriceBean>,
    var coupon: String
)
