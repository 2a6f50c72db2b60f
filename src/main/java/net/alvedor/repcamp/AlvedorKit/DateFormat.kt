/*
 * Named SimpleDateFormat patterns. stringToDate and dateToString default to RFC3339Format, whose
 * quoted Z is literal text, so the zone comes from their TimeZoneType argument, and toUTC parses
 * with datePickerFormat.
 */
package net.alvedor.repcamp.AlvedorKit

enum class DateFormat(val format: String) {
    DefaultFormat("EEE MMM dd HH:mm:ss Z yyyy"),
    RSSFormat("EEE, d MMM yyyy HH:mm:ss ZZZ"),
    AltRSSFormat("d MMM yyyy HH:mm:ss ZZZ"),
    RFC3339Format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
    yyyyMMddHHmmssFormat("yyyyMMddHHmmss"),
    yyyyMMddFormat("yyyyMMdd"),
    humanReadableComplete("EEE, d MMM yyyy HH:mm:ss"),
    humanReadableDateAndTime("d MMM yyyy HH:mm:ss"),
    humanReadableDate("d MMM yyyy"),
    simpleFormatWithTime("dd/MM/yyyy HH:mm"),
    simpleFormat("dd/MM/yyyy"),
    time("HH:mm"),
    datePickerFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
}
