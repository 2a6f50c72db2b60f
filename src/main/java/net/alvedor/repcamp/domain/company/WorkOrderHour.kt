/*
 * A single time entry on a work order that defaults to a one-hour slot ending at the current time,
 * rounded down to five minutes. It has a copy constructor and derives durations from its start and
 * end dates. The stored difHours is independent of those dates and is never recomputed here.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateBySubtracting
import net.alvedor.repcamp.AlvedorKit.minute
import net.alvedor.repcamp.AlvedorKit.timeDifference
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.roundToPlaces

class WorkOrderHour() {

    var id: String? = null
    var bulletinInternalID = ""
    var bulletinGUID = ""
    var repGUID = ""
    var repInfo: Rep? = null
    // Defaults to the last hour, with the end rounded down to a multiple of five minutes
    var startDate = dateBySubtracting(dateBySubtracting(Date(), TimeUnit.minute, minute(Date()) % 5), TimeUnit.hour, 1)
    /**
     * At 10:37, 37 % 5 is 2, so the end becomes 10:35 and the start becomes 09:35.
     */
    var endDate = dateBySubtracting(Date(), TimeUnit.minute, minute(Date()) % 5)
    var difHours = 0.0
    var productGUID: String? = null
    var description = ""
    lateinit var dateModified: Date

    var isInvoice = 1
    var commuting: Int = 0
    var distance: Double = 0.0
    var distanceUnits = ""

    /**
     * The Date and Rep fields are copied by reference, so the copy and the source share those
     * objects.
     */
    constructor(hour: WorkOrderHour) : this() {
        id = hour.id
        bulletinInternalID = hour.bulletinInternalID
        bulletinGUID = hour.bulletinGUID
        repGUID = hour.repGUID
        repInfo = hour.repInfo
        startDate = hour.startDate
        endDate = hour.endDate
        difHours = hour.difHours
        isInvoice = hour.isInvoice
        commuting = hour.commuting
        distance = hour.distance
        distanceUnits = hour.distanceUnits
        productGUID = hour.productGUID
        description = hour.description
        // Reading an unset lateinit throws, so dateModified is copied only when the source has it
        // set.
        if (hour::dateModified.isInitialized)
            dateModified = hour.dateModified
    }

    /**
     * Rounded to two places, so one hour twenty minutes gives 1.33.
     */
    val timeDifferenceInHours get() = roundToPlaces(timeDifference(startDate, endDate, TimeUnit.hour), 2)
    /**
     * The seconds value is truncated to an Int.
     */
    val timeDifferenceInSeconds get() = timeDifference(startDate, endDate, TimeUnit.second).toInt()
    val timeSpent get() = GeneralUtils.secondsToHumanAsString(timeDifference(startDate, endDate, TimeUnit.second).toInt())

    /**
     * Only the exact value 1 marks the entry as billable.
     */
    val isBillable get() = isInvoice == 1
}
