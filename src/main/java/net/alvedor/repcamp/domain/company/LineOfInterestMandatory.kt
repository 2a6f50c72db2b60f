/*
 * Maps the stored integer for when lines of interest are required to an enum value.
 */
package net.alvedor.repcamp.domain.company

enum class LineOfInterestMandatory(val value: Int) {
    notMandatory(0),
    onCreateEdit(1),
    onQualify(2);

    companion object {
        /**
         * Any unknown number, such as 5, falls back to notMandatory.
         */
        fun getValue(value: Int): LineOfInterestMandatory {
            for (entry in LineOfInterestMandatory.values()) {
                if (entry.value == value)
                    return entry
            }
            return notMandatory
        }
    }
}
