/*
 * Maps report column names to enum constants, ignoring case; for example "NUMDOCUMENTS" gives
 * numberOfDocuments.
 */
package net.alvedor.repcamp.db.repositories

enum class ReportsRepoColumnName(val value: String) {
    numberOfDocuments("numDocuments"),
    quantity("quantity"),
    amount("amount");

    companion object {
        fun getValue(value: String): ReportsRepoColumnName {
            for (column in ReportsRepoColumnName.values()) {
                if (column.value.equals(value, ignoreCase = true)) {
                    return column
                }
            }

            // Any unmatched name, such as "total", falls back to amount instead of failing.
            return amount
        }
    }
}
