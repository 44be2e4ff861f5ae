/*
 * Holds a keyboard type string and an optional capitalize type string.
 */
package app.model3

data class KeyboardViewData(
    val keyboardType: String,
    val capitalizeType: String?
)
