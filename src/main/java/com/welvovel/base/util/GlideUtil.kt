/*
 * Loads an image URL into an ImageView through Glide, optionally applying request options.
 */
package com.welvovel.base.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welvovel.base.R

/**
 * 图片加载工具类
 */
object GlideUtil {

    /**
     * context and imageView must not be null, since the non-null assertions throw
     * NullPointerException.
     */
    fun loadImage(context: Context?, url: String?, imageView: ImageView?, options: RequestOptions? = null) {
        if (options != null)
            Glide.with(context!!).load(url).apply(options).into(imageView!!)
        else
            Glide.with(context!!).load(url).into(imageView!!)
    }

    /**
     * Crops the image to a circle and shows the app logo while loading and on failure.
     */
    fun getRoundAvatarOption(): RequestOptions {
        return RequestOptions.bitmapTransform(CircleCrop())
            .error(R.mipmap.app_logo)
            .placeholder(R.mipmap.app_logo)
    }
}
