/*
 * Shows a report inside a WebView by first loading the asset handler's base page and then pushing
 * the serialized report into that page through a javascript: URL. Compose state ties the pieces
 * together. The WebViewClient sets isPageFinished, which lets the first effect build currentUrl
 * from reportData. The update block loads that URL and hands out print adapters, and the second
 * effect reports completion. The required order is: base page request on the first update, page
 * finished, script URL built, then the bridge sets isJsReady.
 */
package document.ui.components

import android.print.PrintDocumentAdapter
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import app.document.edit.DocumentReportPaths
import app.documents.viewmodel.WebAssetHandler
import app.viewdata2.DocumentReportViewData
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Spacer
import logging.Logger2

@Composable
fun DocumentPreviewWebView(
    modifier: Modifier = Modifier,
    assetHandler: WebAssetHandler?,
    reportData: DocumentReportViewData?,
    onReportLoaded: () -> Unit,
    printJob: PrintJob?,
    onPrintJobReady: (PrintJob, PrintDocumentAdapter) -> Unit
) {
    // Set once the base page load has been requested in the update block
    var isPageRequested by remember { mutableStateOf(false) }
    // Latches after onReportLoaded has been called, so later changes to the effect keys never call
    // it again.
    var isReportLoaded by remember { mutableStateOf(false) }
    var isPageFinished by remember { mutableStateOf(false) }
    var currentUrl by remember { mutableStateOf<String?>(null) }
    var isJsReady by remember { mutableStateOf(false) }
    // Reruns when the page finishes or a new report arrives; a report that arrives before the page
    // finishes is picked up once isPageFinished turns true.
    LaunchedEffect(isPageFinished, reportData) {
        if (isPageFinished) {
            // A null report leaves currentUrl unchanged. Backslashes are doubled before quotes are
            // escaped, so the backslash added for a quote is not doubled again: a'b\ becomes a'b\\
            // and then a\'b\\.
            reportData?.let { report ->
                Logger2.info("Report data changed")
                // The JSON is embedded in a single-quoted JavaScript string literal
                val url = "javascript:" + "reportDataStorage.updateJson('${
                    DocumentReportPaths().serialize(report).replace("\\", "\\\\").replace("'", "\\'")
                }', () => pagination.complete())".replace("\"", "\\\"")
                // Identical serialized text causes no state write, so no extra recomposition or
                // reload happens.
                if (currentUrl != url) {
                    currentUrl = url
                }
            }
        }
    }
    // The callback waits until all three conditions hold at once: the page has finished, the
    // script URL exists and the bridge has signalled.
    LaunchedEffect(isReportLoaded, isPageFinished, currentUrl, isJsReady) {
        if (!isReportLoaded) {
            if (isPageFinished && currentUrl != null) {
                if (isJsReady) {
                    Logger2.info("Report loaded")
                    onReportLoaded()
                    isReportLoaded = true
                }
            }
        }
    }
    val inspectionMode = LocalInspectionMode.current
    // Previews never create a WebView; a red Spacer with the same modifier marks the area instead.
    if (inspectionMode) {
        Spacer(
            modifier = modifier
                .background(Color.Red)
        )
    } else {
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // With no caching and the clearCache call below, loads do not come from cache.
                    // JavaScript is required for the injected script and the bridge. Pinch zoom
                    // works without on-screen controls, and the wide viewport with overview mode
                    // fits the page width.
                    with(settings) {
                        textZoom = 100
                        cacheMode = WebSettings.LOAD_NO_CACHE
                        javaScriptEnabled = true
                        allowFileAccess = false
                        allowContentAccess = false
                        builtInZoomControls = true
                        displayZoomControls = false
                        loadWithOverviewMode = true
                        useWideViewPort = true
                    }
                    webChromeClient = PreviewChromeClient()
                    webViewClient = PreviewWebViewClient(
                        assetHandler = assetHandler,
                        onPageFinished = { isPageFinished = true }
                    )
                    clearCache(true)
                    // Page scripts see the bridge as "pagination", the same object the injected
                    // script calls complete() on. Its callback sets isJsReady.
                    addJavascriptInterface(
                        PaginationBridge { isJsReady = true },
                        "pagination"
                    )
                }
            },
            modifier = modifier,
            update = { view ->
                Logger2.debug("WebView update triggered")
                if (!isPageRequested) {
                    // With a null assetHandler nothing loads, but the flag below is still set, so
                    // later updates take the else branch.
                    assetHandler?.let {
                        view.loadUrl(it.baseUrl)
                    }
                    isPageRequested = true
                } else {
                    // Later updates run on recomposition. They reload the report script whenever
                    // currentUrl is non-null and create a print adapter, named after the job,
                    // whenever printJob is non-null.
                    currentUrl?.let { view.loadUrl(it) }
                    printJob?.let { printJob ->
                        val printAdapter = view.createPrintDocumentAdapter(printJob.name)
                        onPrintJobReady(printJob, printAdapter)
                    }
                }
            }
        )
    }
}
