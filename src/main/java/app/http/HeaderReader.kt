package app.http

import okhttp3.Headers
import okio.BufferedSource

/** Reads HTTP headers from a BufferedSource until an empty line. */
internal class HeaderReader(private val source: BufferedSource) {
    // Remaining byte budget shared by all header lines.
    private var limit: Long = HEADER_LIMIT_BYTES

    fun readHeaders(): Headers {
        val builder = Headers.Builder()
        while (true) {
            val line = readLine()
            // The empty line ends the header block and is not added to the builder.
            if (line.isEmpty()) break
            builder.add(line)
        }
        return builder.build()
    }

    fun readLine(): String {
        // Throws EOFException if no line break is found within the remaining limit.
        val line = source.readUtf8LineStrict(limit)
        // Later lines get a smaller budget, so all header lines together stay under 262144.
        limit -= line.length.toLong()
        return line
    }

    companion object {
        const val HEADER_LIMIT_BYTES: Long = 256L * 1024
    }
}
