/*
 * Availability states of a task, each carrying its wire string and a localized label.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R

enum class TaskShowAs(val value: String) {

    free("free"),
    tentative("tentative"),
    busy("busy"),
    oof("oof"),
    workingElsewhere("workingElsewhere"),
    unknown("unknown");

    /**
     * Reads the label through AppDelegate.res, using one string resource per constant.
     */
    fun getString(): String {
        when(this) {
            free -> return AppDelegate.res.getString(R.string.free)
            tentative -> return AppDelegate.res.getString(R.string.tentative)
            busy -> return AppDelegate.res.getString(R.string.busy)
            oof ->  return AppDelegate.res.getString(R.string.oof)
            workingElsewhere ->  return AppDelegate.res.getString(R.string.workingElsewhere)
            unknown ->  return AppDelegate.res.getString(R.string.unknown)
        }
    }

    companion object {
        /**
         * Compares the input against each wire string without regard to case, so "BUSY" gives
         * busy. Any text that matches no wire string falls back to unknown.
         */
        fun getValue(value: String): TaskShowAs {
            for (item in TaskShowAs.values()) {
                if (item.value.equals(value, ignoreCase = true)) {
                    return item
                }
            }
            return unknown
        }
    }


}
