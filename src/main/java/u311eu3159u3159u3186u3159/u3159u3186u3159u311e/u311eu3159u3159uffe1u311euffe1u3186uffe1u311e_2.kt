package u311eu3159u3159u3186u3159.u3159u3186u3159u311e

object u311eu3159u3159uffe1u311euffe1u3186uffe1u311e_2 {
    /** 两边中较长的一边 */
    fun `ㄞㅙㆆㄞ￡￡ㄞ￡ㅙ`(a: Int, b: Int): Int = Math.max(a, b)
}
