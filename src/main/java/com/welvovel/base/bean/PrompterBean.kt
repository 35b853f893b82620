/*
 * Serializable record of titled content with user id and creation times, all held as Strings.
 */
package com.welvovel.base.bean

import java.io.Serializable

data class PrompterBean(
    var id: String,
    var user_id: String,
    var create_time: String,
    var create_date: String,
    var title: String,
    var content: String
) : Serializable
