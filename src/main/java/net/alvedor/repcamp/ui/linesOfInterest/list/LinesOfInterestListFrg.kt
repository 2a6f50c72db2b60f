/*
 * Shows the lines of interest of either a lead or an opportunity, chosen by type, as a list with
 * an add button and, for non-lead types, a header row. Each call to loadData builds a new adapter
 * from the current object's linesOfInterest. Tapping the add button or a row opens
 * LinesOfInterestForm with this fragment as its callback. When the form reports an updated lead or
 * opportunity, the fragment notifies listener, stores the object and rebuilds the list. The lead
 * or opportunity that matches type must be non-null before the view is created, or the !!
 * dereferences throw.
 */
package net.alvedor.repcamp.ui.linesOfInterest.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import java.util.Locale
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LineOfInterestController
import net.alvedor.repcamp.databinding.LinesListFragmentBinding
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LineOfInterest
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.linesOfInterest.form.LinesOfInterestForm
import net.alvedor.repcamp.ui.linesOfInterest.list.adapter.LinesOfInterestAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.ui.opportunities.form.OpportunityIsolateInterestForm
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class LinesOfInterestListFrg(
    val type: Entity,
    var lead: Lead? = null,
    var opportunity: Opportunity? = null,
    val listener: LineOfInterestListDelegate?
) : Fragment(), MenuProvider, LinesOfInterestForm.ShouldReload, OpportunityIsolateInterestForm.OpportunityIsolateFormInterface,
    OnItemClickEvents {

    private var _binding: LinesListFragmentBinding? = null
    /**
     * Null between onDestroyView and the next onCreateView, so every access goes through safe
     * calls.
     */
    private val binding get() = _binding
    private lateinit var adapter: LinesOfInterestAdapter
    /**
     * Guards against opening the edit form twice from quick repeated taps. It is reset in onStart,
     * onStop and onResume so a flag left true cannot block taps after the fragment comes back.
     */
    private var inAction: Boolean = false

    interface LineOfInterestListDelegate {
        /**
         * Called before each local reload whenever a form reports a changed lead or opportunity.
         */
        fun shouldReload()
    }

    override fun onStart() {
        super.onStart()
        inAction = false
    }

    override fun onStop() {
        super.onStop()
        inAction = false
    }

    override fun onResume() {
        super.onResume()
        inAction = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = LinesListFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.Lines_of_interest)

        //Bind Menu provider
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        fillHeader()
        loadData()
        initListeners()
    }

    //## Functions -----------------------------------------------------------------------
    
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        // The toolbar menu is empty, and onMenuItemSelected returns false, so no item is handled
        // here.
        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false

    private fun fillHeader() {
        // Leads get no header. Other types show it, but the quantity column appears only when the
        // setting allows it, read at the time this runs.
        if (type == Entity.lead) {
            binding?.headerLine?.root?.visibility = View.GONE
        }
        else {
            binding?.headerLine?.root?.isVisible = true
            binding?.headerLine?.linesQuantityHeader?.text = requireContext().getString(R.string.Quantity).uppercase(Locale.ROOT)
            binding?.headerLine?.linesQuantityHeader?.isVisible = UserSettings.linesOfInterestQuantity.invoke()
            binding?.headerLine?.linesAmountHeader?.text = requireContext().getString(R.string.Amount).uppercase(Locale.ROOT)
            binding?.headerLine?.linesPercentageHeader?.text = "%"
        }
    }

    private fun initListeners() {

        binding?.fab?.setOnClickListenerWithDebounce {
            // A new line gets the owner's GUID, the line type from settings and the entity type.
            // The form receives a null position and false, which marks it as a new line.
            val line = LineOfInterest().apply {
                entityGUID = if (type == Entity.lead) lead!!.GUID else opportunity!!.GUID
                lineType = UserSettings.linesOfInterest.invoke()
                entityType = type
            }

            // A lead supplies its own language, while an opportunity takes it from its account.
            val lang = if (type == Entity.lead)
                lead?.language
            else
                opportunity?.account?.language

            val fragment = LinesOfInterestForm(line, null, false, lang, this)
            fragment.show(parentFragmentManager.beginTransaction(), LinesOfInterestForm.TAG)
        }
    }

    private fun loadData() {
        // A fresh adapter is built on every call, so after an update the list reflects the newly
        // stored object.
        val list = if (type == Entity.lead) lead!!.linesOfInterest else opportunity!!.linesOfInterest
        adapter = LinesOfInterestAdapter(requireContext(), list, type, this)
        binding?.linesList?.adapter = adapter

        if (view != null) {
            binding?.linesList?.setEmptyView(binding?.empty)
        }
    }

    override fun onItemClickListener(view: View, position: Int) {

        // Two guards apply: the inAction flag and the absence of an existing form with the same
        // tag. Because showNow commits synchronously, a second tap already finds that tag.
        if (!inAction && parentFragmentManager.findFragmentByTag(LinesOfInterestForm.TAG) == null) {
            // Showing the form fragment
            inAction = true

            val items = adapter.lines
            val entityGuid = if (type == Entity.lead) lead!!.GUID else opportunity!!.GUID
            val lang = if (type == Entity.lead) lead?.language else opportunity?.account?.language
            // The line is reloaded from the controller by its code. If it is not found, an empty
            // LineOfInterest is edited instead.
            val line = LineOfInterestController.findByCode(type, entityGuid, items[position].code) ?: LineOfInterest()
            val fragment = LinesOfInterestForm(line, position, true, lang, this)
            fragment.showNow(parentFragmentManager, LinesOfInterestForm.TAG)
            // Cleared right after the form is shown, so later double opens are blocked by the tag
            // lookup alone.
            inAction = false
        }
    }

    //## Interfaces Delegates -----------------------------------------------------------------------

    override fun didUpdateLeadFromInterestForm(lead: Lead) {
        listener?.shouldReload()
        this.lead = lead
        loadData()
    }

    override fun didUpdateOpportunityFromInterestForm(opportunity: Opportunity) {
        listener?.shouldReload()
        this.opportunity = opportunity
        loadData()
    }

    override fun didIsolateOpportunityFromInterestForm(lineOfInterestIndex: Int) {

        // Isolation needs at least two lines. For example, with a size of 1 an alert is shown
        // instead of the form.
        if (opportunity?.linesOfInterest != null && opportunity!!.linesOfInterest.size > 1) {
            val fragment = OpportunityIsolateInterestForm(opportunity!!, lineOfInterestIndex, this)
            fragment.show(parentFragmentManager.beginTransaction(),
                          OpportunityIsolateInterestForm.TAG)
        }
        else {
            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops),
                                         getString(R.string.You_cant_isolate_message))
        }
    }

    /**
     * Runs after the isolate form finishes. It refreshes the list as the other delegates do, then
     * confirms with a toast.
     */
    override fun didUpdateItemFromForm(opportunity: Opportunity) {
        listener?.shouldReload()
        this.opportunity = opportunity
        loadData()

        CustomToast.make(
            requireContext(),
            getString(R.string.New_opportunity_isolated)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view hierarchy is not kept alive by this fragment.
        _binding = null
    }
}
