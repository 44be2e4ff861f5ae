package linkify

/**
 * One piece of a text split by [Linkifier]: plain text, an e-mail address or a web URL, each
 * holding its own text.
 */
sealed class LinkMatch {
    abstract val text: String

    data class TextSegment(override val text: String) : LinkMatch()

    data class EmailSegment(override val text: String) : LinkMatch()

    data class UrlSegment(override val text: String) : LinkMatch()
}
