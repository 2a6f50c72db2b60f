/*
 * Units accepted by dateByAdding, dateBySubtracting and timeDifference.
 */
package net.alvedor.repcamp.AlvedorKit

enum class TimeUnit {
    second,
    minute,
    hour,
    day
}
