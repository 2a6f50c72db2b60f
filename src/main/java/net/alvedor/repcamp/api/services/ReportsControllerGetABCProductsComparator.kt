/*
 * Sorts items by Pollinico title through compareValues; each argument must be a non-null Pollinico
 * or the cast throws.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.domain.company.Pollinico

class ReportsControllerGetABCProductsComparator : Comparator<Any?> {

    override fun compare(first: Any?, second: Any?): Int {
        val firstTitle = (first as Pollinico).title
        val secondTitle = (second as Pollinico).title

        return compareValues(firstTitle, secondTitle)
    }
}
