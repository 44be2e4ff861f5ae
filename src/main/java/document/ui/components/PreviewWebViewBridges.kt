package document.ui.components

import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import logging.Logger2

/** The preview web view's chrome client: the page's console messages go to the log. */
internal class PreviewChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logger2.debug(consoleMessage.message())
        return true
    }
}

/** The page's "pagination" object: the report script calls complete() once the report is laid out. */
internal class PaginationBridge(private val onComplete: () -> Unit) {
    @JavascriptInterface
    fun complete() = onComplete()
}
