/*
 * A WebViewClient that reports each finished page load through the callback. It passes every
 * request URL to the asset handler and returns that handler's response. With no handler it returns
 * null, so the WebView loads the request itself.
 */
package document.ui.components

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.documents.viewmodel.WebAssetHandler

internal class PreviewWebViewClient(
    private val assetHandler: WebAssetHandler?,
    private val onPageFinished: () -> Unit
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        onPageFinished.invoke()
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // WebView calls this on a background thread, so the handler runs off the main thread.
        return assetHandler?.shouldInterceptRequest(
            url = request.url.toString()
        )
    }
}
