/*
 * Unwraps the server's reply: apiData returns data on code 200 and otherwise throws ApiException,
 * with an empty message when msg is null.
 */
package com.welvovel.base.bean

/**
 * The server's reply: code 200 carries data, any other code an error message.
 */
data class BaseResponse<T>(val code: Int, val msg: String?, val data: T) {
    fun apiData(): T {
        if (code == SUCCESS) return data
        throw ApiException(code, msg ?: "")
    }

    companion object {
        const val SUCCESS = 200
    }
}

class ApiException(val code: Int, message: String) : RuntimeException(message)
