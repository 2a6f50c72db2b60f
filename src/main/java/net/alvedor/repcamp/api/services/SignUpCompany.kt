/*
 * Holds the company being created during sign-up; all fields start empty, and toString prints only
 * the name.
 */
package net.alvedor.repcamp.api.services

import android.graphics.Bitmap

class SignUpCompany {
    var name: String = ""
    var cover: Bitmap? = null
    var contract: String = ""
    var sampleData: SignUpCompanySample? = null

    override fun toString(): String {
        return "name $name"
    }
}
