/*
 * Width and height pair, each defaulting to zero when not passed.
 */
package app.data2

data class ScreenDimensions(
    val width: Int = 0,
    val height: Int = 0
)
