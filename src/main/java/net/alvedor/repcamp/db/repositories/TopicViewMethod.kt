/*
 * Maps a stored integer to a topic view method, giving itself for any unknown value.
 */
package net.alvedor.repcamp.db.repositories

enum class TopicViewMethod(val value: Int) {
    itself(0),
    pathComplete(1),
    rootParent(2);

    companion object {
        fun getValue(value: Int): TopicViewMethod {
            return values().find { it.value == value } ?: itself
        }
    }
}
