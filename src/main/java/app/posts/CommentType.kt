package app.posts

/**
 * Kind of a post comment, from the stored type string ("message" or "photo", as chat messages).
 */
enum class CommentType(val value: String) {
    MESSAGE("message"),
    PHOTO("photo"),
}
