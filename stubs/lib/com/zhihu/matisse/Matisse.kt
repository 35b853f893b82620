// Stand-in for Matisse (not served): hands the pick over to the system's document picker for the
// chosen types, and turns its answer into file paths.
package com.zhihu.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.welvovel.base.util.GetFilePathFromUri
import com.zhihu.matisse.engine.impl.GlideEngine

class Matisse private constructor(private val activity: Activity, private val fragment: Fragment?) {

    companion object {
        private var appContext: Context? = null

        fun from(activity: Activity) = Matisse(activity, null)

        fun from(fragment: Fragment) = Matisse(fragment.requireActivity(), fragment)

        /** The picked file's path (the app's copy of it for a content uri), or none. */
        fun obtainPathResult(data: Intent?): List<String> {
            val uri = data?.data ?: return emptyList()
            return listOfNotNull(GetFilePathFromUri.getFileAbsolutePath(appContext, uri))
        }
    }

    fun choose(types: Set<MimeType>) = SelectionCreator(types)

    inner class SelectionCreator(private val types: Set<MimeType>) {
        fun countable(countable: Boolean) = this
        fun maxSelectable(max: Int) = this
        fun restrictOrientation(orientation: Int) = this
        fun thumbnailScale(scale: Float) = this
        fun showSingleMediaType(single: Boolean) = this
        fun imageEngine(engine: GlideEngine) = this

        fun forResult(requestCode: Int) {
            appContext = activity.applicationContext
            val kinds = types.map { it.mime.substringBefore('/') }.distinct()
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType(if (kinds.size == 1) "${kinds[0]}/*" else "*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            if (fragment != null) fragment.startActivityForResult(intent, requestCode)
            else activity.startActivityForResult(intent, requestCode)
        }
    }
}
