/*
 * Row model for a list of nearby records, where each row is either a section title or one record
 * with its address. The entity field drives both the map pin color and the icon chosen for the
 * row.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.Icons

class AroundMeItem() {

    var account: AccountItem? = null
    var case: CaseItem? = null
    var contact: ContactListItem? = null
    /**
     * Distance stays 0.0 until a caller sets it, because neither secondary constructor fills it.
     */
    var distance: Double = 0.toDouble()
    var lead: Lead? = null
    var opportunity: OpportunityItem? = null
    var title: String = ""
    var entity: Entity = Entity.empty
    var entityGUID: String = ""
    var isTitle: Boolean = false
    var address: Address? = null

    /**
     * Builds a header row: isTitle becomes true, and no record, GUID or address is attached.
     */
    constructor(title: String, entity: Entity): this(){
        this.title = title
        this.entity = entity
        isTitle = true
    }

    /**
     * Builds a record row that points at its record by entityGUID; the typed record slots stay
     * null.
     */
    constructor(entity: Entity, entityGUID: String, address: Address?): this() {
        this.entity = entity
        this.entityGUID = entityGUID
        this.address = address
    }


    /**
     * Returns a color resource id for the pin. Any entity outside the five record kinds, such as
     * the default empty, gets colorPrimary.
     */
    fun getPinColor(): Int{
        return when (entity) {
            Entity.lead -> {
                R.color.dynamicRed
            }
            Entity.opportunity -> {
                R.color.dynamicYellow
            }
            Entity.caseEntity -> {
                R.color.dynamicGreen
            }
            Entity.account -> {
                R.color.dynamicPurple
            }
            Entity.contact -> {
                R.color.dynamicBlue
            }
            else -> R.color.colorPrimary
        }
    }

    /**
     * Each of the five record kinds gets its own drawable from Icons. Any other kind gets 0, no
     * drawable.
     */
    fun getIconImage(): Int{
        return when (entity) {
            Entity.lead -> {
                Icons.leads.drawable
            }
            Entity.opportunity -> {
                Icons.opportunities.drawable
            }
            Entity.caseEntity -> {
                Icons.cases.drawable
            }
            Entity.account -> {
                Icons.accounts.drawable
            }
            Entity.contact -> {
                Icons.contacts.drawable
            }
            else -> 0
        }
    }
}
