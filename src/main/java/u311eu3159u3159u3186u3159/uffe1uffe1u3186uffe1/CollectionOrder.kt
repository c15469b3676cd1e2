package u311eu3159u3159u3186u3159.uffe1uffe1u3186uffe1

/**
 * The list in reverse order (media-store rows come oldest first; the picker lists newest first).
 */
fun <T> List<T>.`￡￡ㅙㆆ￡ㅙ￡ㆆ`(): List<T> = reversed()
