/*
 * Maps suspect statuses to int codes, with removed as -1; getValue scans them in order and returns
 * notClassified for any unknown code.
 */
package net.alvedor.repcamp.domain.company

enum class SuspectStatus(val value: Int) {
    notClassified(0),
    classified(1),
    removed(-1);

    companion object {
        fun getValue(value: Int): SuspectStatus {
            values().forEach {
                if (it.value == value) {
                    return it
                }
            }

            return notClassified
        }
    }
}
