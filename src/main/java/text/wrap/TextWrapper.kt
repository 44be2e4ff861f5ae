/*
 * Wraps text into width-limited lines and picks how many of them fit a page. wrap scales the
 * character limit, splitLines and the recursive breakLine cut the text, and each line's width is
 * derived from its length. takeFitting then keeps the prefix whose widths sum within the page
 * height.
 */
package text.wrap

class TextWrapper(private val pageWidth: Int) {

    private fun splitLines(text: String?, width: Int): List<String> {
        val lines = mutableListOf<String>()
        text?.lines()?.forEach {
            if (it.length < width) {
                lines.add(it)
            } else {
                lines.addAll(breakLine(it, width))
            }
        }
        return lines
    }

    /**
     * With width 10, "Hello world again" has its rightmost space among positions 9 down to 5 at
     * index 5, giving "Hello ", then "world " and "again". Each cut keeps its break character, and
     * the rest is trimmed before the next round.
     */
    private fun breakLine(text: String, width: Int): List<String> {
        if (width <= 0 || text.length < width) {
            return listOf(text)
        }
        // Searches the second half of the line backwards: a full stop wins over a space,
        // without either the line is cut at the width
        val lineBreakingPositions = (width / 2 until width).reversed()
        var lastSpaceIndex: Int? = null
        var lastFullStopIndex: Int? = null
        val spaceIndices = lineBreakingPositions.takeWhile { index ->
            val char = text[index]
            if (char == ' ' && lastSpaceIndex == null) {
                lastSpaceIndex = index
            } else if (char == '.' && lastFullStopIndex == null) {
                lastFullStopIndex = index
            }
            // Stops at the first full stop met, which is the rightmost one; spaces only record the
            // rightmost one.
            lastFullStopIndex == null
        }
        val splitIndex = when {
            lastFullStopIndex != null -> lastFullStopIndex!!
            lastSpaceIndex != null -> lastSpaceIndex!!
            else -> width - 1
        }
        val lines = mutableListOf<String>()
        val endIndex = minOf(splitIndex + 1, text.length)
        val line = text.substring(0, endIndex)
        val restOfString = text.substring(endIndex, text.length).trim()
        lines.add(line)
        lines.addAll(breakLine(restOfString, width))
        return lines
    }

    /**
     * The first line is kept even when it is taller than the page. Widths 3, 4, 5 with pageHeight
     * 8 keep the first two: 3, then 7, but 12 exceeds 8.
     */
    fun takeFitting(paragraphs: List<TextLine>, pageHeight: Int): List<TextLine> {
        var lastFittingIndex = -1
        var heightAccumulator = 0
        paragraphs.forEachIndexed { index, textLine ->
            if (heightAccumulator == 0 || (heightAccumulator + textLine.width) <= pageHeight) {
                lastFittingIndex = index
            }
            heightAccumulator += textLine.width
        }
        return if (lastFittingIndex >= 0) {
            paragraphs.subList(0, lastFittingIndex + 1)
        } else {
            return emptyList()
        }
    }

    fun wrap(text: String?, percentageWidthOfPage: Int, maxLength: Int): List<TextLine> {
        if (percentageWidthOfPage < 40 || percentageWidthOfPage > 100) {
            throw IllegalArgumentException(
                "percentageWidthOfPage must be between 40 and 100, currently is: $percentageWidthOfPage"
            )
        }
        // With pageWidth 1 and 50 percent, the scale is 0.5; maxLength 20 allows 10 characters,
        // and "Hello " gets width 6 / 0.5 + 1 = 13.
        val scaleFactor = percentageWidthOfPage / 100f * pageWidth
        val lines = splitLines(text, (maxLength * scaleFactor).toInt())
        val paragraphs = lines.map {
            TextLine((it.length / scaleFactor + 1).toInt(), it)
        }
        return paragraphs
    }
}
