/*
 * Turns a picked document uri into a readable path, copying content-uri data into the app cache
 * when it has no direct path.
 */
package com.welvovel.base.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object GetFilePathFromUri {
    /**
     * A file path for a picked document: a file uri's own path; for a content uri, a copy in the
     * app's cache under the document's name (so its extension tells its type), or null.
     */
    fun getFileAbsolutePath(context: Context?, uri: Uri): String? {
        if (context == null) return null
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        // Falls back to the uri's last path segment when the provider gives no display name, and
        // returns null when both are missing.
        val name = displayName(context, uri) ?: uri.lastPathSegment ?: return null
        // File(name).name keeps only the last part of the name, so the copy always lands directly
        // in cacheDir. A same-named earlier copy is overwritten.
        val file = File(context.cacheDir, File(name).name)
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }

    private fun displayName(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
}
