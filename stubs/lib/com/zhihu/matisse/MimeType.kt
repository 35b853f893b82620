// Stand-in for Matisse's MimeType (not served): the video types this app picks from.
package com.zhihu.matisse

import java.util.EnumSet

enum class MimeType(val mime: String) {
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    QUICKTIME("video/quicktime"),
    THREEGPP("video/3gpp"),
    MKV("video/x-matroska"),
    WEBM("video/webm"),
    AVI("video/avi");

    companion object {
        fun ofVideo(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
