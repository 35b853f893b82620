// Stand-in for AgentWeb's AgentWebUtils (not served): only dp2px, which this app calls.
package com.just.agentweb

import android.content.Context

object AgentWebUtils {
    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int =
        (dp * (context?.resources?.displayMetrics?.density ?: 1f) + 0.5f).toInt()
}
