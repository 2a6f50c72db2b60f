/*
 * Media visibility levels stored as integers, from clientLevel (99) down to privateLevel (0).
 */
package net.alvedor.repcamp.domain.company

enum class MediaLevel(val value: Int) {
    clientLevel(99),
    sellerLevel(50),
    internalLevel(20),
    privateLevel(0);

    companion object {
        fun getValue(value: Int): MediaLevel {
            for (item in MediaLevel.values()) {
                if (item.value == value) { return item }
            }

            // Unknown integers, such as 30, fall back to sellerLevel.
            return sellerLevel
        }
    }
}
