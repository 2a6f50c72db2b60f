/*
 * Minimal lead fields for lists, extended by Lead, with name formatting from the capitalized and
 * separateTextBy extensions.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy

open class LeadListItem {
    var GUID:String = ""
    var code:String = ""
    var title:String = ""
    var firstName:String = ""
    var lastName:String = ""

    /**
     * With includeTitle, title goes before the first and last name, and only lastName is passed
     * through capitalized. Without it, both name parts are capitalized and joined with a space
     * separator.
     */
    fun getName(includeTitle:Boolean = false):String {
        return if(includeTitle) {
            this.title.separateTextBy(this.firstName.separateTextBy(this.lastName.capitalized(), " "), " ")
        } else {
            this.firstName.capitalized().separateTextBy(this.lastName.capitalized(), " ")
        }
    }
}
