/*
 * Shows the sales documents of one type for one account, optionally narrowed to one opportunity
 * code, in a list with search and a show/hide prices toggle. When the view is created, it shows a
 * loading dialog and starts an on-demand sync for that account, code and type. The sync callback
 * then calls loadData, which reads matching documents from AccountController and binds them
 * through SalesDocumentAdapter. Search text changes and the price toggle also go back through
 * loadData, so the salesDocuments list and the adapter are always replaced together. Tapping a row
 * opens its detail screen, and a long press opens a popup with related accounts and an opportunity
 * link.
 */
package net.alvedor.repcamp.ui.accounts.salesDocuments

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerSalesDocuments
import net.alvedor.repcamp.databinding.SalesDocumentsFragmentBinding
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType.deliveryNote
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType.invoice
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType.order
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType.quotation
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.SalesDocument
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.salesDocuments.adapter.SalesDocumentAdapter
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.opportunities.detail.OpportunityDetailFrg
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor

class SalesDocumentListFrg(val type: SalesDocumentType, val account: Account, var opportunityCode: String? = null, val shouldAllowShowHidePrice: Boolean, var isShowingPrices: Boolean) : Fragment(), MenuProvider, SearchView.OnQueryTextListener {

    private var _binding: SalesDocumentsFragmentBinding? = null
    /**
     * Nullable view so that every access below uses safe calls; once onDestroyView clears
     * _binding, late callbacks from loadData or the sync touch no views.
     */
    private val binding get() = _binding
    /**
     * Holds the same list the current adapter was built from, so a list position from the click
     * listeners indexes the row the user sees. Replaced on every loadData.
     */
    private var salesDocuments: ArrayList<SalesDocument> = ArrayList()
    private var loadingDialog: LoadingDialog? = null
    /**
     * These three flags are read from UserSettings in onViewCreated and only gate which entries
     * showPopupMenu adds.
     */
    private var shouldShowAccountRelationsColumn = false
    private var shouldShowBillingAccount = false
    private var shouldShowManagementAccount = false

    /**
     * Locks the drawer while this screen is in front; onStop unlocks it again.
     */
    override fun onResume() {
        super.onResume()

        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()

        (activity as MainActivity).unlockDrawer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = SalesDocumentsFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle()
        initViews()
        initListeners()

        shouldShowAccountRelationsColumn = UserSettings.isAccountRelationsCircuitEnabled()
        shouldShowBillingAccount = UserSettings.isAccountBillingEnabled()
        shouldShowManagementAccount = UserSettings.isAccountManagementEnabled()

        // Tying the provider to viewLifecycleOwner at RESUMED adds this menu only while the view
        // is resumed and removes it on pause or view destruction.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Any dialog left from an earlier view is dismissed before a new one is created and shown
        // for the sync.
        loadingDialog?.dismissDialog()
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.startLoadingDialog(true)

        // The list is filled only from the sync callback, and only if the fragment still has a
        // view when the sync finishes; until then the list stays empty behind the loading dialog.
        MainScope().launch { SyncOnDemandControllerSalesDocuments.get(accountGUID = account.GUID, opportunityCode = opportunityCode, type = type) { if (view != null) loadData() } }
    }

    private fun setTitle() {
        (activity as AppCompatActivity).supportActionBar?.title = when (type) {
            quotation -> getString(R.string.Sales_documents_quotes)
            order -> getString(R.string.Sales_documents_orders)
            deliveryNote -> getString(R.string.Sales_documents_delivery_notes)
            invoice -> getString(R.string.Sales_documents_invoices)
        }
    }

    private fun initViews() {
        // The status column of the list header is shown only for quotations and invoices; for
        // orders and delivery notes it is removed from layout with GONE.
        binding?.include2?.status?.visibility = if (type == quotation || type == invoice) View.VISIBLE else View.GONE
    }

    fun initListeners() {
        // Opens the detail screen for the tapped document, passing the current price visibility so
        // the detail starts in the same mode, and adds it to the back stack.
        binding?.listView?.setOnItemClickListener { _, _, position, _ ->
            val document = salesDocuments[position]
            val frg = SalesDocumentDetailFrg(account, document, true, shouldAllowShowHidePrice, isShowingPrices)

            (activity as MainActivity).replaceFragment(frg, true)
        }
        binding?.listView?.setOnItemLongClickListener { _, v, position, _ ->
            showPopupMenu(v, salesDocuments[position])

            // Returning true consumes the long press, so the normal item click does not also fire.
            true
        }
    }

    @SuppressLint("RestrictedApi")
    private fun showPopupMenu(v: View, saleDocument: SalesDocument) {
        // The opportunity is looked up before the early return so its subject can label the menu
        // item; when no opportunity is found, the raw code is shown instead.
        val opportunity = OpportunityController.findByCode(code = saleDocument.opportunityCode)

        // No popup at all when account relations are disabled and the document has no opportunity
        // code, because then neither section below could add anything. For example, relations off
        // and opportunityCode "" returns here.
        if (!shouldShowAccountRelationsColumn && saleDocument.opportunityCode.isEmpty()) return

        val opportunitySubject = if (opportunity != null) opportunity.subject else saleDocument.opportunityCode

        // Related accounts
        val accountMain = saleDocument.getAccountMainName(AccountMasterType.main)
        val accountBilling = saleDocument.getAccountMainName(AccountMasterType.billing)
        val accountManagement  = saleDocument.getAccountMainName(AccountMasterType.management)

        // Popup
        val popupMenu = CustomPopUp(requireContext(), v, R.style.PopupMenuWithStartMarginStyle)

        popupMenu.menuInflater.inflate(R.menu.empty_toolbar, popupMenu.menu)

        // Related accounts go into a submenu under the fixed id 999, which the next line uses to
        // find the parent item and give it an icon.
        val subMenu = popupMenu.menu.addSubMenu(Menu.NONE, 999, Menu.NONE, "${saleDocument.code} ${getString(R.string.Related_accounts).lowercase()}")
        val relatedAccountsItem = popupMenu.menu.findItem(999)
        relatedAccountsItem?.icon = getDrawable(R.drawable.business_building_icon)
        relatedAccountsItem?.icon?.setTint(requireContext().getColor(R.color.fontColor))

        // Sub menu "Related accounts"
        if (shouldShowAccountRelationsColumn && accountMain.isNotEmpty()) {
            // The main account is listed whenever relations are enabled and a name exists.
            // Management and billing accounts also need their own setting enabled.
            subMenu.add(Menu.NONE, 0, 1, "${getString(R.string.Main)}: $accountMain").setTitleColor(requireContext(), R.color.fontColor)
        }
        if (shouldShowAccountRelationsColumn && shouldShowManagementAccount && accountManagement.isNotEmpty()) {
            subMenu.add(Menu.NONE, 1, 1, "${getString(R.string.Management)}: $accountManagement").setTitleColor(requireContext(), R.color.fontColor)
        }
        if (shouldShowAccountRelationsColumn && shouldShowBillingAccount && accountBilling.isNotEmpty()) {
            subMenu.add(Menu.NONE, 2, 1, "${getString(R.string.Billing)}: $accountBilling").setTitleColor(requireContext(), R.color.fontColor)
        }

        // Go to opportunity
        if (saleDocument.opportunityCode.isNotEmpty()) {
            // This item is added to the top-level menu, not the submenu, and only when the
            // document carries an opportunity code.
            val itemOpportunity = popupMenu.menu.add(Menu.NONE, 0, 1, "${getString(R.string.Opportunity)}: $opportunitySubject").apply { setTitleColor(requireContext(), R.color.fontColor) }
            itemOpportunity.icon = getDrawable(R.drawable.goal_icon)
            itemOpportunity.icon?.setTint(requireContext().getColor(R.color.fontColor))
            itemOpportunity.setOnMenuItemClickListener {
                // If the code matched no local opportunity, the click returns false and does not
                // navigate.
                if (opportunity != null) {
                    (activity as MainActivity).replaceFragment(OpportunityDetailFrg(opportunity), true)

                    true
                }
                else false
            }
        }

        popupMenu.show()
    }

    /**
     * Runs each time the menu is rebuilt, including after invalidateOptionsMenu from the price
     * toggle, so the title and icon always follow isShowingPrices.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)

        menuInflater.inflate(R.menu.sales_document_list_menu, menu)

        // Configure SearchView
        val searchBar = menu.findItem(R.id.search_view)
        val searchView = searchBar.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        // Animate toolbar when the searchView expands
        searchBar.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)

                return true // Expand menu
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true // Collapse menu
            }
        })

        // menu item "show/hide prices..."
        val menuItem = menu.findItem(R.id.show_prices)
        // The show/hide prices entry is hidden entirely when the caller did not allow it, even
        // though its title and icon are still set.
        menuItem.isVisible = shouldAllowShowHidePrice
        menuItem.title =
            if (isShowingPrices) getString(R.string.Hide_prices)
            else getString(R.string.Show_prices)
        menuItem.icon = getDrawable(if (isShowingPrices) R.drawable.hide_price_icon else R.drawable.show_price_icon)
        menuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.show_prices) {
            // Asks the activity to rebuild the menu, so onCreateMenu runs again and reads the
            // toggled flag for the title and icon.
            requireActivity().invalidateOptionsMenu()
            isShowingPrices = !isShowingPrices

            // Reloads with an empty search, building a new adapter that uses the new price flag.
            loadData()
            return true
        }

        return false
    }

    private fun loadData(searchText: String = "") {
        // Creates a dialog only if none exists yet. After the sync's dialog is dismissed the field
        // is still set, so later reloads do not create a second one.
        MainScope().launch(Dispatchers.Main) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(requireContext())
                loadingDialog?.startLoadingDialog(true)
            }

            // The search runs against the same account GUID and opportunity code used for the
            // sync, filtered by searchText; an empty string is passed when there is no query.
            salesDocuments = AccountController.searchSalesDocuments(documentType = type, searchFor = searchText, accountGUID = account.GUID, opportunityCode = opportunityCode)

            binding?.listView?.adapter = SalesDocumentAdapter(requireContext(), type, salesDocuments, isShowingPrices)
            // The empty view is attached only while a view exists. ListView shows it in place of
            // the list when the adapter has no rows.
            if (view != null) binding?.listView?.emptyView = binding?.emptyView

            // Texts are set on every load, so the empty view always matches whether the last load
            // had a query.
            setEmptyView(searchText)

            MainScope().launch(Dispatchers.Main) {
                loadingDialog?.dismissDialog()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setEmptyView(searchText: String = "") {
        // A non-empty query shows the no-results variant. For example, invoices with query "abc"
        // use the invoices title, lowercased, as the format argument of the subtitle.
        if (searchText.isNotEmpty()) {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))
            binding?.emptyTitle?.text = getString(R.string.No_Results_Found)

            val detailText = when (type) {
                quotation -> getString(R.string.Sales_documents_quotes)
                order -> getString(R.string.Sales_documents_orders)
                deliveryNote -> getString(R.string.Sales_documents_delivery_notes)
                invoice -> getString(R.string.Sales_documents_invoices)
            }

            binding?.emptySubtitle?.text = String.format(getString(R.string.There_are_no_xxx_matching_your_search_criteria), detailText.lowercase())
            binding?.emptyButtonTitle?.visibility = View.VISIBLE
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            // Clearing the search collapses the toolbar's search action view instead of reloading
            // here.
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        }
        else {
            // Without a query, the empty view shows per-type texts and hides the clear-search
            // button.
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list))
            binding?.emptyTitle?.text = when (type) {
                quotation -> getString(R.string.There_are_no_quotes)
                order -> getString(R.string.There_are_no_orders)
                deliveryNote -> getString(R.string.There_are_no_delivery_notes)
                invoice -> getString(R.string.There_are_no_invoices)
            }

            binding?.emptySubtitle?.text = when (type) {
                quotation -> getString(R.string.The_list_of_quotations_appears_to_be_empty)
                order -> getString(R.string.The_list_of_orders_appears_to_be_empty)
                deliveryNote -> getString(R.string.The_list_of_delivery_notes_appears_to_be_empty)
                invoice -> getString(R.string.The_list_of_invoices_appears_to_be_empty)
            }

            binding?.emptyButtonTitle?.visibility = View.GONE
        }
    }

    // SEARCH VIEW
    override fun onQueryTextSubmit(query: String?) = false.apply { loadData(query ?: "") }
    /**
     * Both query callbacks reload on every change or submit and return false, so the SearchView
     * still runs its default handling.
     */
    override fun onQueryTextChange(newText: String?) = false.apply { loadData(newText ?: "") }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Detaching and then reattaching itself destroys and recreates the view after a
        // configuration change. This runs onCreateView and onViewCreated again, including a new
        // sync and loading dialog.
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared so the fragment holds no views after they are destroyed; the safe calls on
        // binding then do nothing.
        _binding = null
    }
}
