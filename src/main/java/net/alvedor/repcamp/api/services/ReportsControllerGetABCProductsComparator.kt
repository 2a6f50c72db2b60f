package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.domain.company.Pollinico

class ReportsControllerGetABCProductsComparator : Comparator<Any?> {

    override fun compare(p1: Any?, p2: Any?): Int {
        val firstTitle = (p1 as Pollinico).title
        val secondTitle = (p2 as Pollinico).title

        return compareValues(firstTitle, secondTitle)
    }
}
