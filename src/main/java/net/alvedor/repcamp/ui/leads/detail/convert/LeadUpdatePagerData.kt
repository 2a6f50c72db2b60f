/*
 * Lets conversion pages push their current choices to a specific page. The first page gets the
 * contact, account, opportunity and task flag. The later two also get the lead GUID and the rep
 * assignments.
 */
package net.alvedor.repcamp.ui.leads.detail.convert

import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.UserRelation

interface LeadUpdatePagerData {

    fun updateFirstPager(newContact: LeadContact?,
                         newAccount: LeadAccountItem?,
                         newOpportunity: Opportunity?,
                         assignLeadTasks: Boolean)
    fun updateSecondPager(
        leadGUID:String,
        newContact: LeadContact?,
        newAccount: LeadAccountItem?,
        newOpportunity: Opportunity?,
        assignLeadTasks: Boolean,
        userRelations: ArrayList<UserRelation> = arrayListOf())

    /**
     * jumpToFirstPage has no default, so a caller that leaves out userRelationsUsers must pass
     * jumpToFirstPage as a named argument.
     */
    fun updateThirdPage(
        leadGUID:String,
        newContact: LeadContact?,
        newAccount: LeadAccountItem?,
        newOpportunity: Opportunity?,
        assignLeadTasks: Boolean,
        userRelationsUsers: HashMap<String,String> = hashMapOf(),
        jumpToFirstPage:Boolean
    )
}
