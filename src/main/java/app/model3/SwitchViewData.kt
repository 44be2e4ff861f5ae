/*
 * Holds a label and a boolean value; data-class equality compares both fields.
 */
package app.model3

data class SwitchViewData(
    val label: String,
    val value: Boolean
)
