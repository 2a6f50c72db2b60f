/*
 * Maps local sync states to integers; getValue returns the matching flag and falls back to
 * synchronized for any unknown integer.
 */
package net.alvedor.repcamp.api.services

enum class LocalFlag(val intValue: Int) {
    removed(-1),
    created(0),
    modified(1),
    synchronized(2);

    companion object {
        fun getValue(value: Int): LocalFlag {
            for (flag in LocalFlag.values()) {
                if (flag.intValue == value) {
                    return flag
                }
            }
            return synchronized
        }
    }
}
