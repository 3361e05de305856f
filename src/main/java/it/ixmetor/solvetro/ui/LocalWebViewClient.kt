package it.ixmetor.solvetro.ui

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader

/**
 * Serves the pages through the asset loader and calls onPageFinished when a page has loaded.
 */
internal class LocalWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    private val onPageFinished: () -> Unit
) : WebViewClient() {

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        assetLoader.shouldInterceptRequest(request.url)

    override fun onPageFinished(view: WebView, url: String) {
        onPageFinished()
    }
}
