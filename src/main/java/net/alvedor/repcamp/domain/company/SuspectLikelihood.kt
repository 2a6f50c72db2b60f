/*
 * Maps likelihood levels to int codes; getValue falls back to warm for any code other than 0, 50
 * or 100, such as 75.
 */
package net.alvedor.repcamp.domain.company

enum class SuspectLikelihood(val value: Int) {
    cold(0),
    warm(50),
    hot(100);

    companion object {
        fun getValue(value: Int): SuspectLikelihood {
            values().forEach {
                if (it.value == value) {
                    return it
                }
            }

            return warm
        }
    }
}
