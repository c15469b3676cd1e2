package app.model

/** A card of the image-and-text list (ImageTextAdapter): picture, two lines of text, a heart. */
data class CardItem(
    val imageUrl: String?,
    val title: String?,
    val subtitle: String?,
    val isBadgeVisible: Boolean,
    val isLiked: Boolean
)
