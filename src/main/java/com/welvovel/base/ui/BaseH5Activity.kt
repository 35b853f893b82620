/*
 * A generic web-page screen driven entirely by its intent extras.
 */
package com.welvovel.base.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welvovel.base.R

/**
 * Shows the "title" extra in the head bar and loads the "url" extra in a WebView.
 */
class BaseH5Activity : AbsActivity() {
    override fun getLayoutId(): Int = R.layout.activity_h5

    override fun getLightMode(): Boolean = true

    override fun main(savedInstanceState: Bundle?) {
        setHeadTitle(intent.getStringExtra("title"))
        findViewById<WebView>(R.id.webview).apply {
            // Setting a plain WebViewClient keeps link taps loading inside this WebView instead of
            // opening another app.
            webViewClient = WebViewClient()
            // A missing url extra loads an empty string.
            loadUrl(intent.getStringExtra("url") ?: "")
        }
    }
}
