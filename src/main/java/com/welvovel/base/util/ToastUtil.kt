/*
 * Shows short toasts through the application instance, so callers need no Context. The Int
 * overload resolves a string resource first.
 */
package com.welvovel.base.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.welvovel.base.BaseApp

object ToastUtil {

    fun show(message: CharSequence) {
        Toast.makeText(BaseApp.instance, message, Toast.LENGTH_SHORT).show()
    }

    fun show(@StringRes message: Int) {
        Toast.makeText(
            BaseApp.instance,
            BaseApp.instance.resources.getString(message),
            Toast.LENGTH_SHORT
        ).show()
    }
}
