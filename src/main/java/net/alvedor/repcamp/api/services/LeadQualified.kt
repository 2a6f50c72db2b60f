/*
 * Lists the lead qualification filter choices: value holds the stored text, empty for All, and
 * string gives the localized label from app resources.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R

enum class LeadQualified(val value: String) {
    Qualified("Qualified"),
    Unqualified("Unqualified"),
    All("");

    val string: String
        get() = when(this) {
            Qualified -> AppDelegate.res.getString(R.string.Qualified)
            Unqualified -> AppDelegate.res.getString(R.string.Unqualified)
            All -> AppDelegate.res.getString(R.string.All)
        }
}
