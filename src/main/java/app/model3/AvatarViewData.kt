/*
 * Holds an avatar's optional file, its placeholder, and a clocked-in flag.
 */
package app.model3

data class AvatarViewData(
    val file: FileViewData?,
    val placeholder: AvatarPlaceholder,
    val isClockedIn: Boolean
)
