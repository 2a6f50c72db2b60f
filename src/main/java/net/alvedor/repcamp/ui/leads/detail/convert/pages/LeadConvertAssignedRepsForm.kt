/*
 * Implements one page of the lead conversion pager, where the user picks reps for the new
 * account's user relations and an owner for the new opportunity. setInfo stores the data from
 * earlier pages, and onAttach loads the assignable reps for prospects and opportunities in a
 * coroutine. Each time the page becomes visible, setupForm rebuilds the rows and preselects
 * defaults. Picks made through FormUserHelper are written back into newOpportunity.ownerGUID and
 * userRelationsUsers by onValueChange. On save, convertLead checks the owner and passes everything
 * to updateListener before moving the pager forward.
 */
package net.alvedor.repcamp.ui.leads.detail.convert.pages

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.SettingsController
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserRelation
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.ui.leads.detail.convert.LeadAccountItem
import net.alvedor.repcamp.ui.leads.detail.convert.LeadContact
import net.alvedor.repcamp.ui.leads.detail.convert.LeadUpdatePagerData
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized

/**
 * Both listeners are nullable, and every call on them is skipped when they are null.
 */
class LeadConvertAssignedRepsForm(
    val updateListener: LeadUpdatePagerData?,
    val pagerListener: FullScreenViewPagerListener?
) : FormBuilder() {

    /**
     * These are inputs from setInfo and keep these defaults until it is called; setupForm reads
     * them again on every rebuild.
     */
    private var leadGUID = ""
    private var newContact: LeadContact? = null
    private var newAccount: LeadAccountItem? = null
    private var newOpportunity: Opportunity? = null
    private var assignLeadTasks = false
    private var userRelations = arrayListOf<UserRelation>()

    /**
     * The onAttach coroutine fills these lists; until it finishes they are empty, so defaults and
     * picker lists use whatever they hold at that moment.
     */
    private var accReps = ArrayList<Rep>()
    private var oppReps = ArrayList<Rep>()
    private var userRelationsUsers = HashMap<String, String>() // Key: Relation Code / Value: User GUID
    /**
     * Kept so onAttach can cancel an earlier load before starting a new one, and so onDetach can
     * stop it.
     */
    private var repsJob: Job? = null

    /**
     * Replaces every input, so any argument left out resets that input; calling it again without
     * newOpportunity drops an earlier opportunity.
     */
    fun setInfo(
        leadGUID: String,
        newContact: LeadContact? = null,
        newAccount: LeadAccountItem? = null,
        newOpportunity: Opportunity? = null,
        assignLeadTasks: Boolean = false,
        userRelations: ArrayList<UserRelation> = arrayListOf()
    ) {
        this.leadGUID = leadGUID
        this.newContact = newContact
        this.newAccount = newAccount
        this.newOpportunity = newOpportunity
        this.assignLeadTasks = assignLeadTasks
        this.userRelations = userRelations
    }

    /**
     * Serves as the pager's "page shown" hook: the form is rebuilt on each showing, and earlier
     * picks survive because they live in newOpportunity and userRelationsUsers rather than in the
     * rows.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            this.setupForm()
        }
    }

    /**
     * Back press dismisses the whole dialog, while the toolbar's navigation button only steps the
     * pager back.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    /**
     * Cancelling first keeps a reattach from leaving two loads writing to accReps and oppReps;
     * MainScope runs the load on the main dispatcher.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        repsJob?.cancel()
        repsJob = MainScope().launch {
            accReps = RepController.getRepsToAssignTo(Entity.prospect)
            oppReps = RepController.getRepsToAssignTo(Entity.opportunity)
        }
    }

    override fun onDetach() {
        repsJob?.cancel()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setToolbar()
    }

    /**
     * The menu is cleared before inflating so that repeated calls don't stack duplicate save
     * items; every menu click is reported as handled.
     */
    private fun setToolbar() {
        with(binding) {
            toolbar.menu.clear()
            toolbar.inflateMenu(R.menu.form_menu)
            toolbar.title = getString(R.string.Convert_Lead)
            toolbar.setNavigationOnClickListener {
                pagerListener?.goBack()
            }
            toolbar.setOnMenuItemClickListener {
                if (it?.itemId == R.id.save_btt) {
                    this@LeadConvertAssignedRepsForm.convertLead()
                }

                return@setOnMenuItemClickListener true
            }
        }
    }

    /**
     * Saving is blocked only when there is an opportunity with an empty ownerGUID; with no
     * opportunity, conversion always proceeds.
     */
    private fun convertLead() {
        this.newOpportunity?.let {
            if (it.ownerGUID.isEmpty()) {
                GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.Opportunity_has_to_have_an_owner))
                return
            }
        }

        // userRelationsUsers is handed over as this page's own map, not a copy.
        this.updateListener?.updateThirdPage(leadGUID, this.newContact, this.newAccount, this.newOpportunity, assignLeadTasks, userRelationsUsers, false)
        this.pagerListener?.goForward()
    }

    override fun setupForm() {
        super.setupForm()

        // A fresh FormManager drops the previous rows, so each rebuild restores values from the
        // stored state.
        this.form = FormManager()

        this.newAccount?.let {
            // The relation section appears only for a newly created account that has at least one
            // relation.
            if (it.isNew && this.userRelations.isNotEmpty()) {
                val section = this.form.formSection(getString(R.string.Assigned_reps))

                // Each relation becomes a selector row tagged with its code, editable if the user
                // holds any one of the three prospect assign permissions.
                this.userRelations.forEach { relation ->
                    val row = FormRow(
                        relation.code,
                        FormRowTypes.customSelector,
                        relation.name.capitalized(),
                        isEnabled = LoginController.sharedInstance().hasPermissions(Permission.prospect_Assign) || LoginController.sharedInstance().hasPermissions(Permission.prospect_Assign_Peer) || LoginController.sharedInstance().hasPermissions(Permission.prospect_Assign_Subordinate)
                    )

                    // An empty map is taken to mean no picks yet, so defaults come from the
                    // settings parameter keyed by company user GUID and relation code. Once any
                    // relation has an entry, defaults stop loading for every relation. If no
                    // default resolved, the map stays empty and the lookup repeats on the next
                    // rebuild.
                    if (this.userRelationsUsers.isEmpty()) {
                        val loggedInCompany = LoginController.sharedInstance().loggedInCompany!!
                        val parameterValue = SettingsController.findParameter(loggedInCompany.companyUserGUID, relation.code)

                        // A blank parameter, or a GUID that RepController cannot find, leaves the
                        // row empty with no map entry.
                        if (parameterValue?.value != null && parameterValue.value!!.count() > 0) {
                            RepController.find(parameterValue.value!!)?.let { user ->
                                row.rowValue = FormRowValueObject(user, user.getName())
                                this.userRelationsUsers[relation.code] = user.GUID
                            }
                        }
                    } else {
                        // A relation with no stored pick is shown empty.
                        this.userRelationsUsers[relation.code]?.let { userGUID ->
                            RepController.find(userGUID)?.let { user ->
                                row.rowValue = FormRowValueObject(user, user.getName())
                            }
                        }
                    }

                    section.addRow(row)
                }

                this.form.addFormSection(section)
            }
        }

        if (this.newOpportunity != null) {
            val section = form.formSection(getString(R.string.Opportunity))
            val row = FormRow(
                Tags.OWNER.value,
                FormRowTypes.customSelector,
                getString(R.string.Owner),
                isEnabled = LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign) || LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign_Peer) || LoginController.sharedInstance().hasPermissions(Permission.opportunity_Assign_Subordinate)
            )

            // An existing owner wins; next comes the first opportunity rep when users may be
            // owners. Otherwise the first rep is used only if it is the logged-in user with isRep
            // 1. For example, with [A(isRep 0, logged in), B], nothing is assigned, and
            // convertLead blocks until an owner is picked.
            when {
                this.newOpportunity?.ownerGUID?.isEmpty() == false -> {
                    // If the owner GUID is not found, the row stays blank but ownerGUID is kept,
                    // so convertLead still lets it through.
                    RepController.find(this.newOpportunity!!.ownerGUID)?.let {
                        row.rowValue = FormRowValueObject(it, it.getName())
                    }
                }
                UserSettings.opportunityAllowUsersAsOwner() -> {
                    // Assign to first user available
                    this.oppReps.firstOrNull()?.let {
                        // Writing ownerGUID here lets the default pass convertLead's check without
                        // the user touching the row.
                        this.newOpportunity?.ownerGUID = it.GUID
                        row.rowValue = FormRowValueObject(it, it.getName())
                    }
                }
                this.oppReps.firstOrNull() != null -> {
                    // Assign it only if the first one is the logged-in user and a Rep
                    if (this.oppReps.first().GUID == LoginController.sharedInstance().loggedInCompany?.companyUserGUID && this.oppReps.first().isRep == 1) {
                        this.newOpportunity?.ownerGUID = oppReps.first().GUID
                        row.rowValue = FormRowValueObject(oppReps.first(), oppReps.first().getName())
                    }
                }
            }

            section.addRow(row)
            this.form.addFormSection(section)
        }

        // Called only after all sections are added, so the built form contains them.
        this.createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        this.clearFocus()

        when (row.tag) {
            Tags.OWNER.value -> {
                // This matches the defaults: everyone in oppReps when users may be owners,
                // otherwise only entries with isRep 1.
                var items: List<Rep> = this.oppReps
                if (UserSettings.opportunityAllowUsersAsOwner().not()) {
                    items = this.oppReps.filter { it.isRep == 1 }
                }

                FormUserHelper(row.title, reps = ArrayList(items), row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this).show(
                    parentFragmentManager.beginTransaction(),
                    FormUserHelper.TAG
                )
            }
            else -> {
                this.userRelations.forEach { relation ->
                    if (row.tag == relation.code) {
                        // Without onlyReps this is accReps itself rather than a copy.
                        var items = this.accReps
                        // Relations with onlyReps == 1 keep reps with isRep == 1, and only under
                        // the alvedor integration type. Otherwise the list is empty.
                        if (relation.onlyReps == 1) {
                            items = ArrayList(this.accReps.filter { it.isRep == 1 && UserSettings.integrationType() == IntegrationType.alvedor })
                        }

                        FormUserHelper(row.title, reps = items, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this).show(
                            parentFragmentManager.beginTransaction(),
                            FormUserHelper.TAG
                        )
                    }
                }
            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        // A null value is ignored, so the row and the stored pick keep their previous value.
        newValue ?: return

        when (row.tag) {
            // The owner tag is checked first, so a relation whose code equals "owner" would be
            // handled as the owner row.
            Tags.OWNER.value -> {
                (newValue as? FormRowValueObject)?.let { formRowValue ->
                    (formRowValue.value as? Rep)?.let {
                        // Updating ownerGUID is what lets convertLead's owner check pass after a
                        // manual pick.
                        this.newOpportunity?.ownerGUID = it.GUID
                        this.reloadRow(row, formRowValue)
                    }
                }
            }
            else -> {
                this.userRelations.forEach { relation ->
                    if (row.tag == relation.code) {
                        (newValue as? FormRowValueObject)?.let { formRowValue ->
                            (formRowValue.value as? Rep)?.let {
                                // After the first pick the map is no longer empty, so later
                                // rebuilds stop loading settings defaults for every relation.
                                this.userRelationsUsers[relation.code] = it.GUID
                                this.reloadRow(row, formRowValue)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * dialog is null when the fragment is not shown as a dialog, and then nothing happens.
     */
    private fun shouldDismiss() {
        dialog?.dismiss()
    }

    private enum class Tags(val value: String) {
        OWNER("owner");
    }

    companion object {
        val TAG: String = "LeadConvertAssignedRepsForm"
    }

}
