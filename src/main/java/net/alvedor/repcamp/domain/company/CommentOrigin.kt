/*
 * Pairs each comment origin with its text form.
 */
package net.alvedor.repcamp.domain.company

enum class CommentOrigin(val value: String) {
    intern("internal"),
    extern("external");

    companion object {
        fun getValue(value: String): CommentOrigin {
            CommentOrigin.values().onEach {
                if (it.value.equals(value, true)) {
                    return it
                }
            }
            // Matching ignores case, so "EXTERNAL" gives extern, while any unmatched text,
            // including empty, gives intern.
            return CommentOrigin.intern
        }
    }
}
