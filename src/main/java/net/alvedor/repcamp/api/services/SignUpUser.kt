/*
 * Mutable record of the data gathered while a user signs up, from credentials and country to
 * received invites and the new company.
 */
package net.alvedor.repcamp.api.services

import android.graphics.Bitmap
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.utils.extensions.separateTextBy

class SignUpUser {
    var id : String = ""
    var email: String = ""
    var avatar: Bitmap? = null
    var name: String = ""
    var lastName: String = ""
    var password: String = ""
    var country: Country? = null
    var shouldRememberPwd : Boolean = false
    var invites = arrayListOf<SignUpInvite>()
    var newCompany : SignUpCompany = SignUpCompany()

    constructor() {}
    constructor(email: String) {
        this.email = email
    }

    fun getFullName() : String {
        return separateTextBy(name, lastName, " ")
    }

    fun deleteInvite(invite: SignUpInvite) {
        // Matches by id rather than by identity, so every invite with that id is removed, even
        // when it is a different instance.
        invites.removeAll { it.id == invite.id }
    }
}
