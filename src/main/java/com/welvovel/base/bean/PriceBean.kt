/*
 * Holds one priced product entry in mutable fields, made Serializable for Java object
 * serialization.
 */
package com.welvovel.base.bean

import java.io.Serializable

/**
 * Only is_checked is Boolean; is_show and all other fields are Strings.
 */
data class PriceBean(
    var price: String,
    var old_price: String,
    var product_name: String,
    var product_days: String,
    var remark: String,
    var tag: String,
    var tip: String,
    var product_id: String,
    var pid: String,
    var tid: String,
    var is_show: String,
    var is_checked: Boolean,
    var type_code: String,
    var rebalte_point: String,
    var rebalte_point2: String
) : Serializable
