/*
 * Orders AroundMeItem values by ascending distance, so the nearest come first.
 */
package net.alvedor.repcamp.db.repositories

import net.alvedor.repcamp.domain.company.AroundMeItem

class AroundMeDistanceComparator : Comparator<AroundMeItem> {

    override fun compare(a: AroundMeItem, b: AroundMeItem): Int = compareValues(a.distance, b.distance)

}
