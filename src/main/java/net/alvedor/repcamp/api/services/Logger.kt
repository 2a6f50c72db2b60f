/*
 * Prints log messages to standard output with a timestamp and a level tag. trace adds a prefix for
 * the message's audit area and drops the message unless its level reaches printLevel. It then
 * passes the message to printOut, which formats and prints it.
 */
package net.alvedor.repcamp.api.services

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.LogLevel

class Logger {

    //region singleton
    companion object {
        /**
         * There is one shared instance, and nothing in the class changes its private error
         * threshold.
         */
        val sharedInstance = Logger()
    }
    //endregion

    //region Variables
    private var logLevel = LogLevel.error
    private var printLevel = LogLevel.error
    //endregion

    /**
     * Writes message to registry.
     * @param level                 Log level for message
     * @param message               Message to write
     * @param category              Audit area for log
     */
    fun trace(level: LogLevel, message: String, category: AuditLogArea = AuditLogArea.global) {
        // Global adds no prefix, and every other area prepends its label, such as "Synchronization
        // - " for synchro.
        var m = message
        when (category) {
            AuditLogArea.global -> {}
            AuditLogArea.synchro -> {
                m = "Synchronization - $m"
            }
            AuditLogArea.synchroOnDemand -> {
                m = "Synchronization (On Demand) - $m"
            }
            AuditLogArea.synchroMedia -> {
                m = "Synchronization (Media) - $m"
            }
            AuditLogArea.price -> {
                m = "Prices Algorithm - $m"
            }
            AuditLogArea.saveOrder -> {
                m = "Order Uploaded - $m"
            }
        }

        //are we interested in this kind of log?
        if (level.value >= this.printLevel.value) { //yes
                // Messages whose level value is below printLevel's value are dropped. With the
                // default error threshold, only levels valued at least as high as error get
                // through.
                printOut(level, m)
        }
    }

    /**
     * Only debug, debugPrice, warning and error produce output; any other level that passes the
     * threshold prints nothing.
     */
    private fun printOut(level: LogLevel, m: String) {
        when (level) {
            LogLevel.debug, LogLevel.debugPrice -> {
                val debug = "${Date().dateToString(DateFormat.humanReadableDateAndTime.format)} [DEBUG]: $m"
                println(debug)
            }
            LogLevel.warning -> {
                val warning = "${Date().dateToString(DateFormat.humanReadableDateAndTime.format)} [WARNING]: $m"
                println(warning)
            }
            LogLevel.error -> {
                val error = "${Date().dateToString(DateFormat.humanReadableDateAndTime.format)} [ERROR]: $m"
                println(error)
            }
            else -> { }
        }
    }
}
