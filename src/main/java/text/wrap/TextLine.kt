/*
 * One wrapped line and its width, which takeFitting sums as height.
 */
package text.wrap

class TextLine(val width: Int, val text: String)
