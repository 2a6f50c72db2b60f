/*
 * Flattened contact record for list display: three telephone and three email slots plus name and
 * relation fields, from which the methods build display strings. Slots are read in order 1, 2, 3
 * and an empty string counts as unset, so the first non-empty slot wins wherever a single value is
 * shown. getInfo builds on the single-value getFirstAvailable methods, while getEmails and
 * getTelephones return every filled slot.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date
import net.alvedor.repcamp.utils.extensions.separateTextBy

open class ContactListItem {
    var assigned: Date? = null
    var GUID: String = ""
    var code: String = ""
    var title: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var alias: String = ""
    var tel1: String = ""
    var tel2: String = ""
    var tel3: String = ""
    var email1: String = ""
    var email2: String = ""
    var email3: String = ""
    var status: Int = 1
    var relationship: String = ""
    var department: String = ""

    /**
     * With includeTitle the title is put before the first-plus-last name, each part joined by a
     * space through separateTextBy.
     */
    fun getName(includeTitle: Boolean = false): String = when (includeTitle) {
        true -> separateTextBy(title, separateTextBy(firstName, lastName, " "), " ")
        else -> separateTextBy(firstName, lastName, " ")
    }

    fun getRelation(): String = separateTextBy(relationship, department, ", ")

    /**
     * Both helpers always return a one-element list, holding an empty string when no slot is
     * filled, so first() cannot throw here.
     */
    fun getInfo(): String = separateTextBy(getFirstAvailableTelephone().first(), getFirstAvailableEmail().first(), ", ")

    /**
     * Shows at most one telephone and one email, each the first non-empty slot, joined by a middle
     * dot; with tel1 empty and tel2 set, tel2 is used.
     */
    fun getContactInfo(): String {
        var info = ""
        if (tel1.isNotEmpty() || tel2.isNotEmpty() || tel3.isNotEmpty()) {
            info = separateTextBy("", when {
                tel1.isNotEmpty() -> tel1
                tel2.isNotEmpty() -> tel2
                tel3.isNotEmpty() -> tel3
                else -> ""
            }, " · ")
        }
        if (email1.isNotEmpty() || email2.isNotEmpty() || email3.isNotEmpty()) {
            info = separateTextBy(info, when {
                email1.isNotEmpty() -> email1
                email2.isNotEmpty() -> email2
                email3.isNotEmpty() -> email3
                else -> ""
            }, " · ")
        }
        return info
    }

    /**
     * Folds all three slots left to right through separateTextBy with the same middle-dot
     * separator.
     */
    fun getContactTelephones(): String = separateTextBy(
        separateTextBy(
            separateTextBy("", tel1, " · "), tel2, " · "
        ),
        tel3,
        " · "
    )

    fun getContactEmails(): String = separateTextBy(
        separateTextBy(
            separateTextBy("", email1, " · "), email2, " · "
        ),
        email3,
        " · "
    )

    fun getFirstAvailableEmail(): ArrayList<String> = when {
        email1.isNotEmpty() -> arrayListOf(email1)
        email2.isNotEmpty() -> arrayListOf(email2)
        email3.isNotEmpty() -> arrayListOf(email3)
        else -> arrayListOf("")
    }

    fun getFirstAvailableTelephone(): ArrayList<String> = when {
        tel1.isNotEmpty() -> arrayListOf(tel1)
        tel2.isNotEmpty() -> arrayListOf(tel2)
        tel3.isNotEmpty() -> arrayListOf(tel3)
        else -> arrayListOf("")
    }

    /**
     * Collects only non-empty slots in slot order, so the list has zero to three entries.
     */
    fun getEmails(): ArrayList<String> = arrayListOf<String>().apply {
        if (email1.isNotEmpty()) this.add(email1)
        if (email2.isNotEmpty()) this.add(email2)
        if (email3.isNotEmpty()) this.add(email3)
    }

    fun getTelephones(): ArrayList<String> = arrayListOf<String>().apply {
        if (tel1.isNotEmpty()) this.add(tel1)
        if (tel2.isNotEmpty()) this.add(tel2)
        if (tel3.isNotEmpty()) this.add(tel3)
    }

    /**
     * Both names set: normalOrder picks first or last name; only one set: that one whatever the
     * flag; both empty: returns the empty lastName.
     */
    fun getFirstNameInOrder(normalOrder: Boolean): String = when {
        firstName.isNotEmpty() && lastName.isNotEmpty() -> {
            if (normalOrder) firstName else lastName
        }
        firstName.isNotEmpty() -> firstName
        else -> lastName
    }
}
