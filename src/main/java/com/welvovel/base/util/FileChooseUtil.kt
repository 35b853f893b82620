/*
 * Maps a picked uri to a file path. A file uri gives its own path; any other uri is queried for
 * the _data column of its first row, with the cursor closed by use.
 */
package com.welvovel.base.util

import android.net.Uri
import android.provider.MediaStore
import com.welvovel.base.BaseApp

object FileChooseUtil {
    /** The file behind a media-store uri (its _data column), or null when it has none. */
    fun getRealPathFromURI(uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        BaseApp.instance.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
