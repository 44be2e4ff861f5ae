package app.model3

/**
 * What an avatar shows while it has no image: the text (the initials) on a background of color.
 */
data class AvatarPlaceholder(
    val text: String,
    val color: ColorViewData
)
