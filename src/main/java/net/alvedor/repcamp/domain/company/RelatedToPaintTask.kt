/*
 * Describes an entity related to a task and renders it as one display line, choosing which names
 * to show by entity type.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class RelatedToPaintTask {
    lateinit var entity: Entity
    var GUID        = ""
    var code        = ""
    var name        = ""

    /* second name - name */
    var name2 = ""

    /**
     * Example: a product with code C1 named Bolt gives "C1 - label: C1 - Bolt" plus a newline. The
     * label is the resource named related_ plus entity.stringValue. entity must be set first.
     */
    override fun toString(): String {

        // "code - Entity type: code - name", with name chosen per entity type

        var text =   code + " - " +
                    stringFromResourcesByName(AppDelegate.res, "related_${entity.stringValue}") + ": " +
                    code + " - "

        if (entity == Entity.account) {
            // For accounts, the user setting picks name2 over name, and the other name is not
            // shown.
            if (UserSettings.predominatesTradeName()) text += name2 else text += name

        } else if(entity == Entity.product) {
            text += name

        } else {
            text += separateTextBy(name, name2, " - ")
        }

        text += "\n"

        return text
    }
}
