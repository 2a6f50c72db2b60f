package net.alvedor.repcamp.domain.supervis

/**
 * Password-remembering choice stored as 1, -1 or 0; getValue maps any other integer to unknown.
 */
enum class RememberPwd (val remember: Int) {
    unknown(0),
    yes(1),
    no(-1);

    companion object {
        fun getValue(value: Int): RememberPwd {
            for (e in RememberPwd.values()) if (e.remember == value) return e
            return unknown
        }
    }
}
