/*
 * Shows a searchable list of one kind of record (account, prospect, contact, opportunity, lead or
 * case) in a dialog and returns the picked record to a form row. When the view is created, the
 * toolbar gets a search action and loadData runs. loadData asks the matching controller for a
 * cursor, then puts it in a new adapter on the list. Every query change or submit runs loadData
 * again with the new term. A click reads the row's "_id", looks the record up through the same
 * controller, reports its GUID, object and label to the listener, and closes the dialog.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers

import android.animation.Animator
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.CursorAdapter

import androidx.appcompat.widget.SearchView

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LeadController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.databinding.FormBuilderContactSelectorHelperBinding
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.OnValueChangeListener
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserCursorAdapter
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserType
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * entity picks the controller used for both search and lookup. accountGUID only narrows
 * opportunity searches. rowPosition and sectionPosition are passed back to the listener unchanged.
 */
class FormEntityListHelper (
    val title: String,
    var entity: Entity,
    var accountGUID: String? = null,
    val row: FormRow,
    private val rowPosition: Int,
    private val sectionPosition: Int,
    val listener: OnValueChangeListener?
) : FormDialogFragment(FormDialogTransition.fromLeft), SearchView.OnQueryTextListener, OnItemClickEvents {
    companion object{
        val TAG: String = FormEntityListHelper::class.java.simpleName
    }

    // UI
    private var _binding: FormBuilderContactSelectorHelperBinding? = null
    /**
     * Nullable accessor, so every use below goes through safe calls.
     */
    private val binding get() = _binding

    /**
     * Holds the list's current cursor, which is closed when loadData replaces the adapter or the
     * view is destroyed.
     */
    private var adapter: CursorAdapter? = null
    // Guards against handling more than one item click
    private var inAction = false
    override fun onStart() {
        super.onStart()
        // Cleared here and in onResume so a dialog that becomes visible again accepts a new click.
        inAction = false
    }

    override fun onResume() {
        super.onResume()
        inAction = false
    }

    override fun onDestroyView() {
        // Closes the current cursor before the adapter is dropped, so its database resources are
        // released.
        adapter?.cursor?.close()
        adapter = null
        super.onDestroyView()
    }

    // MARK: - On create view
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FormBuilderContactSelectorHelperBinding.inflate(inflater, container, false)
        return binding?.root
    }

    // MARK: - On View created
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside taps are ignored, so the dialog closes only through the navigation icon or a
        // selection.
        dialog?.setCanceledOnTouchOutside(false)
        setToolbar()
        loadData()
    }

    private fun setToolbar(){
        binding?.toolbar?.let { it.setNavigationIcon(R.drawable.left_icon) }
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener { dialog?.dismiss() }
        binding?.toolbar?.setTitle(title)
        // The menu must provide the search_view item whose action view is a SearchView, or the
        // search features below are skipped.
        binding?.toolbar?.inflateMenu(R.menu.generic_form_search_view)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        val item = binding?.toolbar?.menu?.findItem(R.id.search_view)
        val searchView = item?.actionView as? SearchView
        // Query callbacks come to this fragment, and each one reloads the list.
        searchView?.setOnQueryTextListener(this)

        // Expanding plays the reveal as if one menu icon were present. Collapse only returns true,
        // which lets the item collapse.
        item?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }

    /**
     * The reveal centre is the toolbar width less one overflow button and half the width of
     * numberOfMenuIcon action buttons. With width 1000, overflow 36, button 48 and one icon, the
     * centre is 1000-36-24=940. The radius runs from 0 to that value when show is true, and the
     * reverse when it is false.
     */
    fun animateSearchToolbar(numberOfMenuIcon: Int, show: Boolean) {
        binding?.toolbar?.let {
            val width = it.width - resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) - (resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2)
            val animation: Animator = ViewAnimationUtils.createCircularReveal(it, width, it.height / 2, (if (show) 0 else width).toFloat(), (if (show) width else 0).toFloat())
            animation.duration = 250
            animation.start()
        }
    }

    /**
     * The loading dialog opens before the main-scope coroutine starts, and the coroutine closes it
     * once the list is set.
     */
    private fun loadData(searchTerm: String = ""){
        val loadingDlg = LoadingDialog(requireContext())
        loadingDlg.startLoadingDialog(true)

        MainScope().launch {
            val cursor: Cursor? = when (entity) {
                Entity.account, Entity.prospect -> {
                    // Accounts and prospects use the same search and differ only in the
                    // AccountType passed.
                    val type = if (entity == Entity.account) AccountType.customer else AccountType.prospect
                    AccountController.searchViewForEntityList(searchTerm, type)
                }
                Entity.contact -> {
                    ContactController.searchContactsAsCursor(searchTerm)
                }
                Entity.opportunity -> {
                    // The clause is a field that persists across calls. The text is overwritten
                    // each time, but customerGUID is set only when accountGUID is non-null.
                    opportunitySearchClause.searchText = searchTerm
                    accountGUID?.let {
                        opportunitySearchClause.customerGUID = it
                    }
                    OpportunityController.search(opportunitySearchClause)
                }
                Entity.lead -> {
                    // The term is written into the filter of LeadController.sharedInstance()
                    // before search is called on that instance.
                    LeadController.sharedInstance().filter.searchText = searchTerm
                    LeadController.sharedInstance().search()
                }
                Entity.caseEntity -> {
                    caseSearchClause.searchText = searchTerm
                    CaseController.sharedInstance().searchCursor(caseSearchClause)
                }
                else -> null
            }

            // The old cursor is kept until the list holds the new adapter, then closed, so the
            // list is never bound to a closed cursor.
            val oldCursor = adapter?.cursor
            // Contacts use ContactUserCursorAdapter and every other kind uses MainEntityAdapter.
            // Both report clicks to this fragment.
            adapter = if ( entity == Entity.contact) ContactUserCursorAdapter(requireContext(), cursor, ContactUserType.contact, false, this@FormEntityListHelper)
            else MainEntityAdapter(requireContext(), cursor, entity,true, "", true, this@FormEntityListHelper)
            binding?.list?.adapter = adapter
            oldCursor?.close()
            // The empty view shows whenever the adapter has no rows, including when an unhandled
            // entity produced a null cursor.
            binding?.list?.emptyView = binding?.empty


            MainScope().launch {
                loadingDlg.dismissDialog()
            }
        }
    }

    /**
     * Entities clauses
     * */
    // Opportunities
    private val opportunitySearchClause = OpportunityController.newOpportunitySearchClause()

    // Cases
    private val caseSearchClause = CaseController.sharedInstance().newCaseSearchClause()

    /**
     * The flag is set before any work, so later taps are ignored until onStart or onResume clears
     * it. The adapter's cursor is moved to the clicked position, and a missing "_id" becomes an
     * empty string.
     */
    override fun onItemClickListener(view: View, position: Int) {
        if(!inAction){
            inAction = true
            adapter?.let { adapter ->
                val cursor =  adapter.cursor
                cursor.moveToPosition(position)
                val rowId = cursor.getString("_id") ?: ""
                onItemClick(rowId)
            }
        }
    }

    /**
     * If the lookup finds nothing, or the entity kind is not handled, the listener still gets an
     * empty GUID, an empty label and a null entity. Otherwise the label joins the record's code
     * with its name or subject using separateTextBy and " - ".
     */
    private fun onItemClick(rowId: String){

        var guid: String = ""
        var name = ""
        var selectedEntity : Any? = null
        when (entity) {
            Entity.account, Entity.prospect -> {
                AccountController.find(rowId)?.let { account ->
                    guid = account.GUID
                    name = separateTextBy(account.code, account.mainName, " - ")
                    selectedEntity = account
                }
            }
            Entity.contact -> {
                ContactController.find(rowId, true)?.let { contact ->
                    guid = contact.GUID
                    name = separateTextBy(contact.code, contact.getName(), " - ")
                    selectedEntity = contact
                }
            }
            Entity.opportunity -> {
                OpportunityController.find(rowId, true)?.let { opportunity ->
                    guid = opportunity.GUID
                    name = separateTextBy(opportunity.code, opportunity.subject, " - ")
                    selectedEntity = opportunity
                }
            }
            Entity.lead -> {
                LeadController.sharedInstance().find(rowId)?.let { lead ->
                    guid = lead.GUID
                    name = separateTextBy(lead.code, lead.subject, " - ")
                    selectedEntity = lead
                }
            }
            Entity.caseEntity -> {
                CaseController.sharedInstance().findCase(rowId, true)?.let { case ->
                    guid = case.GUID
                    name = separateTextBy(case.code, case.subject, " - ")
                    selectedEntity = case
                }
            }
            else -> {

            }
        }

        // Passes the selected entity back to the form row
        listener?.onValueChange(
            row,
            FormRowValueObject(
                value = EntityToPass(guid, selectedEntity),
                displayText = name
            ),
            rowPosition,
            sectionPosition
        )
        // The dialog closes only after the listener has been told.
        dismiss()
    }

    /**
     * A null query becomes an empty string. Returning false lets SearchView carry out its default
     * submit action.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(if(query.isNullOrEmpty()) "" else query)
        return false

    }

    /**
     * Each text change starts a new loading dialog and query, and the new adapter replaces the one
     * before it.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(if(newText.isNullOrEmpty()) "" else newText)
        return false
    }

}
