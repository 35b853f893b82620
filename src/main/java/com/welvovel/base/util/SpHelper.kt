/*
 * Reads and writes single values in a private SharedPreferences file, using the SP_ANDROID file
 * unless another name is given, and can remove one key or clear a whole file. The getter and
 * setter pick the typed SharedPreferences call from the runtime type of the value passed in. A key
 * must therefore be read with a default of the same type it was written with. Only Boolean,
 * String, Int, Long, Float and string sets are handled.
 */
package com.welvovel.base.util

import android.content.Context

private const val SP_ANDROID = "sp_bj"

@JvmOverloads
@Suppress("UNCHECKED_CAST")
fun <T> getSpValue(
    context: Context, key: String, defaultVal: T, filename: String = SP_ANDROID
): T {
    val sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
    // A null default matches no branch and throws. For example, getSpValue(ctx, "k", 0) goes
    // through getInt, and the result is cast back to T without a check.
    return when (defaultVal) {
        is Boolean -> sp.getBoolean(key, defaultVal)
        is String -> sp.getString(key, defaultVal)
        is Int -> sp.getInt(key, defaultVal)
        is Long -> sp.getLong(key, defaultVal)
        is Float -> sp.getFloat(key, defaultVal)
        is Set<*> -> sp.getStringSet(key, defaultVal as Set<String>)
        else -> throw IllegalArgumentException("Unrecognized default value $defaultVal")
    } as T
}

@JvmOverloads
@Suppress("UNCHECKED_CAST")
fun <T> putSpValue(context: Context, key: String, value: T, filename: String = SP_ANDROID) {
    val sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
    val editor = sp.edit()
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is Set<*> -> editor.putStringSet(key, value as Set<String>)
        else -> throw UnsupportedOperationException("Unrecognized value $value")
    }
    // apply() updates the in-memory values at once and writes to disk in the background, with no
    // success result returned.
    editor.apply()
}

/** getSpValue with the context as receiver, as SettingsStore calls it. */
@JvmName("getSpValueOf")
fun <T> Context.getSpValue(key: String, defaultVal: T, filename: String = SP_ANDROID): T =
    getSpValue(this, key, defaultVal, filename)

/** putSpValue with the context as receiver, as SettingsStore calls it. */
@JvmName("putSpValueOf")
fun <T> Context.putSpValue(key: String, value: T, filename: String = SP_ANDROID) =
    putSpValue(this, key, value, filename)

/**
 * Because filename comes first, Kotlin callers who want the default file must pass context and key
 * by name.
 */
@JvmOverloads
fun removeSpValue(filename: String = SP_ANDROID, context: Context, key: String) {
    context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit().remove(key).apply()
}

@JvmOverloads
fun clearSpValue(filename: String = SP_ANDROID, context: Context) {
    context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit().clear().apply()
}
