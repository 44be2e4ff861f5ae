/*
 * Turns a string into an AnnotatedString in which the URL and email segments found by Linkifier
 * become underlined clickable links, and every other segment stays plain text. A click is resolved
 * back to its original LinkMatch by text and handed to onLinkClick.
 */
package app.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import app.data2.ColorPalette2
import app.data2.asColor
import linkify.LinkMatch
import linkify.Linkifier

fun String.linkify(
    contentColor: Color,
    onLinkClick: (LinkMatch) -> Unit
): AnnotatedString = buildAnnotatedString {
    // An unspecified content color falls back to the palette's primary blue, so links always get a
    // concrete color.
    val linkTextColor =
        contentColor.takeUnless { it == Color.Unspecified } ?: ColorPalette2.INSTANCE.primaryBlue.asColor

    val linkStyle = SpanStyle(
        color = linkTextColor,
        textDecoration = TextDecoration.Underline,
    )

    // Hover and pressed states share one style: the link style plus a translucent secondary-text
    // background.
    val hoverStyle = linkStyle.copy(
        background = ColorPalette2.INSTANCE.textSecondary.asColor.copy(alpha = 0.4f),
    )

    val styles = TextLinkStyles(
        style = linkStyle,
        hoveredStyle = hoverStyle,
        pressedStyle = hoverStyle
    )
    val matches = Linkifier().linkify(this@linkify)

    // Reports the match whose text equals the clicked link's tag
    fun handleLinkClick(annotation: LinkAnnotation) {
        // Only Clickable annotations are attached below, and their tag holds the segment's text.
        val clickedUrl = (annotation as LinkAnnotation.Clickable).tag

        // If the same link text appears more than once, find returns the first such match. Nothing
        // is reported if no match has that text.
        matches
            .find { match -> match.text == clickedUrl }
            ?.let(onLinkClick)
    }

    matches.forEach { match ->
        when (match) {
            is LinkMatch.TextSegment -> append(match.text)
            is LinkMatch.UrlSegment, is LinkMatch.EmailSegment -> {
                withLink(
                    LinkAnnotation.Clickable(
                        tag = match.text,
                        styles = styles,
                        linkInteractionListener = ::handleLinkClick
                    )
                ) {
                    append(match.text)
                }
            }
        }
    }
}
