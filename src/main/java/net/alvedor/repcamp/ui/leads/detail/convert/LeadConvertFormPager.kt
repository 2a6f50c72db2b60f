/*
 * Shows a modal, swipeable three-step lead conversion dialog with an options page, an
 * assigned-reps page and a summary page, built once the view exists. Each page is given this pager
 * as its callback. Pages hand data between themselves by calling the update methods, which pass it
 * on to the target page's setInfo. A reload request from a page is passed on to the optional
 * listener.
 */
package net.alvedor.repcamp.ui.leads.detail.convert

import android.os.Bundle
import android.view.View

import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.UserRelation
import net.alvedor.repcamp.ui.customViews.dialogViewPager.DialogViewPager
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.dialogViewPager.ViewPagerModalType
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter
import net.alvedor.repcamp.ui.leads.detail.convert.pages.LeadConvertAssignedRepsForm
import net.alvedor.repcamp.ui.leads.detail.convert.pages.LeadConvertOptionsForm
import net.alvedor.repcamp.ui.leads.detail.convert.pages.LeadConvertSummaryForm

class LeadConvertFormPager(
    val lead: Lead,
    val listener: ShouldReload?
) : DialogViewPager(
    ViewPagerModalType.modal
), FullScreenViewPagerListener , LeadUpdatePagerData, LeadConvertSummaryForm.LeadConvertSummaryInterface{

    /**
     * These page references stay null until onViewCreated builds the adapter, so update calls made
     * before then are silently dropped by the safe calls.
     */
    var leadConvertOptionsForm : LeadConvertOptionsForm? = null
    var leadConvertAssignedRepsForm : LeadConvertAssignedRepsForm? = null
    var leadConvertSummaryForm : LeadConvertSummaryForm ? = null
    companion object{
        val TAG = "LeadConvertFormPager"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewPager()
    }

    // Set view
    private fun setViewPager(){
        // Pages are added in order, so options is at position 0, reps at 1 and summary at 2; their
        // titles are left empty.
        val adapter =
            PagerAdapter(
                childFragmentManager
            )

        leadConvertOptionsForm = LeadConvertOptionsForm(lead , true , this, this)
        adapter.addFragment(leadConvertOptionsForm!!, "")


        leadConvertAssignedRepsForm = LeadConvertAssignedRepsForm(this , this )
        adapter.addFragment(leadConvertAssignedRepsForm!! , "")

        leadConvertSummaryForm = LeadConvertSummaryForm(this ,this , this)
        adapter.addFragment(leadConvertSummaryForm!! , "")

        // If viewPager is null, the pages are still created and the update methods still reach
        // them, but nothing is shown.
        viewPager?.adapter =adapter
    }

    /**
     * Closes the hosted dialog directly; does nothing when no dialog is attached.
     */
    override fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * Lets the opener restart its loading when a page asks for a reload.
     */
    interface ShouldReload{
        fun shouldStartLoading()
    }

    /**
     * Forwards the request to the listener; with a null listener the request is ignored.
     */
    override fun shouldReload() {
        listener?.shouldStartLoading()
    }

    override fun updateFirstPager(
            newContact: LeadContact?,
            newAccount: LeadAccountItem?,
            newOpportunity: Opportunity?,
            assignLeadTasks: Boolean
    ) {
        leadConvertOptionsForm?.setInfo(
                newContact,
                newAccount,
                newOpportunity,
                assignLeadTasks
        )
    }

    override fun updateSecondPager(
        leadGUID:String,
        newContact: LeadContact?,
        newAccount: LeadAccountItem?,
        newOpportunity: Opportunity?,
        assignLeadTasks: Boolean,
        userRelations: ArrayList<UserRelation>
    ) {
        leadConvertAssignedRepsForm?.setInfo(
            leadGUID ,
            newContact,
            newAccount,
            newOpportunity,
            assignLeadTasks,
            userRelations
        )
    }

    /**
     * Unlike the second page, the summary page receives user relations as a string-to-string map,
     * plus a jumpToFirstPage flag.
     */
    override fun updateThirdPage(leadGUID: String,
                                 newContact: LeadContact?,
                                 newAccount: LeadAccountItem?,
                                 newOpportunity: Opportunity?,
                                 assignLeadTasks: Boolean,
                                 userRelationsUsers: HashMap<String,String> ,
                                 jumpToFirstPage: Boolean) {
        leadConvertSummaryForm?.setInfo(
            leadGUID,
            newContact,
            newAccount,
            newOpportunity,
            assignLeadTasks,
            userRelationsUsers,
            jumpToFirstPage
        )
    }

}
