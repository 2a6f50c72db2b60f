/*
 * Log severities with ascending numbers, from debug (0) up to error (20).
 */
package net.alvedor.repcamp.domain.company

enum class LogLevel(val value: Int) {
    debug(0),
    debugPrice(5),
    warning(10),
    error(20),
}
