/*
 * A log entry with an id, a time, a message and a numeric level. The two-argument constructor
 * gives the entry a fresh random UUID, and getLevelDesc turns the level into a readable label.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date
import java.util.UUID

class AuditLog{
    var GUID: String = ""
    /**
     * Neither constructor sets created, so reading it before assignment throws.
     */
    lateinit var created: Date
    var message: String = ""
    var level: Int = 0

    constructor(){

    }

    constructor(level: Int, message: String){
        this.GUID = UUID.randomUUID().toString()
        this.level = level
        this.message = message
    }


    /**
     * Compares level with each LogLevel value in turn; a level matching none of them gives an
     * empty label.
     */
    fun getLevelDesc(): String{
        with (level){
            return when {
                this == LogLevel.debug.value -> "Debug"
                this == LogLevel.debugPrice.value -> "Debug (Price)"
                this == LogLevel.warning.value -> "Warning"
                this == LogLevel.error.value -> "Error"
                else -> ""
            }
        }

    }
}
