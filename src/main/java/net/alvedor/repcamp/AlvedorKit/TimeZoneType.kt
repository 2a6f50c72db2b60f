/*
 * Zones used for parsing and formatting; local captures the default zone once, when the enum is
 * first loaded.
 */
package net.alvedor.repcamp.AlvedorKit

import java.util.Objects
import java.util.TimeZone

enum class TimeZoneType(val timeZone: TimeZone) {
    local(Objects.requireNonNull(TimeZone.getDefault(), "getDefault() must not be null")),
    utc(Objects.requireNonNull(TimeZone.getTimeZone("UTC"), "getTimeZone(\"UTC\") must not be null"))
}
