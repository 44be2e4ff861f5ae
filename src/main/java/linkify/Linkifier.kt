/*
 * Splits text into an ordered list of plain-text, e-mail and web-URL segments using Android's
 * Patterns regexes. linkify runs the e-mail pass first, then re-splits only the resulting text
 * segments for web URLs. Joining the segments' strings back together in order gives the input.
 */
package linkify

import android.util.Patterns
import java.util.regex.Pattern

class Linkifier {

    private fun toEmailSegment(value: String): LinkMatch = LinkMatch.EmailSegment(value)
    private fun toUrlSegment(value: String): LinkMatch = LinkMatch.UrlSegment(value)

    private fun splitByPattern(pattern: Pattern, value: String, toSegment: (String) -> LinkMatch): List<LinkMatch> {
        val results = mutableListOf<LinkMatch>()
        val matcher = pattern.matcher(value)

        var start = 0
        while (matcher.find()) {
            if (start != matcher.start()) {
                val textBefore = value.substring(start, matcher.start())
                results.add(LinkMatch.TextSegment(textBefore))
            }

            val matchedUrl = value.substring(matcher.start(), matcher.end())
            results.add(toSegment(matchedUrl))

            start = matcher.end()
        }

        // Adds the text after the last match; with no match at all, the whole value becomes one
        // text segment.
        if (start != value.length) {
            val textRemaining = value.substring(start)
            results.add(LinkMatch.TextSegment(textRemaining))
        }

        return results
    }

    fun linkify(content: String): List<LinkMatch> {
        // E-mail addresses are split out first; only the plain text between them is searched for web URLs.
        val segments = splitByPattern(Patterns.EMAIL_ADDRESS, content, ::toEmailSegment)
            .flatMap {
                when (it) {
                    is LinkMatch.EmailSegment, is LinkMatch.UrlSegment -> listOf(it)
                    is LinkMatch.TextSegment -> splitByPattern(Patterns.WEB_URL, it.text, ::toUrlSegment)
                }
            }
        return segments
    }
}
