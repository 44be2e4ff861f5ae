package com.allator.probuild

import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.webkit.WebView
import java.io.File
import java.io.FileOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * p11b: stand-ins for what Robolectric lacks of Android's printing (GUIDE decision 12): a web view's renderer,
 * whose print adapter here writes a one-page PDF naming the document, and the system print service, which here
 * lays out and writes the adapter's document to Downloads/<job name>.pdf, as its "Save as PDF" printer does.
 */
object PrintStandIns {
    @Implements(WebView::class)
    class WebViewRenderer : ShadowWebView() {
        @Implementation
        fun createPrintDocumentAdapter(documentName: String): PrintDocumentAdapter = PdfAdapter(documentName)
    }

    @Implements(PrintManager::class)
    class SaveAsPdf {
        @Implementation
        fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes): PrintJob? {
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "${printJobName.replace('/', '_')}.pdf")
            file.parentFile!!.mkdirs()
            // The print service runs the adapter on the main thread after print() returns.
            Handler(Looper.getMainLooper()).post {
                documentAdapter.onStart()
                documentAdapter.onLayout(null, attributes, null, object : PrintDocumentAdapter.LayoutResultCallback() {
                    override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
                        val output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE or ParcelFileDescriptor.MODE_READ_WRITE)
                        documentAdapter.onWrite(arrayOf(PageRange.ALL_PAGES), output, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                            override fun onWriteFinished(pages: Array<PageRange>) {
                                // Closed through a JVM stream on its descriptor: Robolectric's ParcelFileDescriptor.close
                                // reaches into java.io, which the JVM does not open to the tests.
                                FileOutputStream(output.fileDescriptor).close()
                                documentAdapter.onFinish()
                            }
                        })
                    }
                }, Bundle())
            }
            return null
        }
    }

    /** A web view's print adapter: one page of the attributes' size (US letter by default) with the document's name. */
    private class PdfAdapter(private val name: String) : PrintDocumentAdapter() {
        private var media: PrintAttributes.MediaSize = PrintAttributes.MediaSize.NA_LETTER

        override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?,
                              callback: LayoutResultCallback, extras: Bundle?) {
            newAttributes.mediaSize?.let { media = it }
            callback.onLayoutFinished(PrintDocumentInfo.Builder(name).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build(), true)
        }

        override fun onWrite(pages: Array<out PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
                             callback: WriteResultCallback) {
            FileOutputStream(destination.fileDescriptor).write(pdf(media.widthMils * 72 / 1000, media.heightMils * 72 / 1000))
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        }

        private fun pdf(width: Int, height: Int): ByteArray {
            val text = name.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").filter { it.code in 32..126 }
            val page = "BT /F1 12 Tf 36 ${height - 48} Td ($text) Tj ET"
            val objects = listOf(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length ${page.length} >>\nstream\n$page\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
            )
            val out = StringBuilder("%PDF-1.4\n")
            val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
            val xref = out.length
            out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
            out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            return out.toString().toByteArray(Charsets.US_ASCII)
        }
    }
}
