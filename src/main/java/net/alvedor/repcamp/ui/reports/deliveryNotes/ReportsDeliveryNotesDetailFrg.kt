/*
 * Shows the lines of one delivery note for an account, with a toolbar search and a subtotal. When
 * the view is created it sets the toolbar title, shows a loading dialog and asks
 * SyncOnDemandControllerSalesDocumentLines to sync the note's lines; the sync callback then calls
 * loadData. loadData queries AccountController, binds the result to a SalesDocumentDetailAdapter,
 * fills in the empty view and the subtotal, and dismisses the dialog. Each change or submit of the
 * search text runs loadData again with that text.
 */
package net.alvedor.repcamp.ui.reports.deliveryNotes

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerSalesDocumentLines
import net.alvedor.repcamp.databinding.SalesDocumentDetailFragmentBinding
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.AccountItem
import net.alvedor.repcamp.domain.company.SalesDocumentsLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.salesDocuments.adapter.SalesDocumentDetailAdapter
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import java.util.Locale

/**
 * documentCode picks which delivery note is loaded and searched, and account supplies the GUID
 * used for the sync.
 */
class ReportsDeliveryNotesDetailFrg(val documentCode: String, var account: AccountItem) : Fragment(), MenuProvider, SearchView.OnQueryTextListener {

    /**
     * Set only between onCreateView and onDestroyView, so the async code checks it before touching
     * views.
     */
    private var binding: SalesDocumentDetailFragmentBinding? = null
    /**
     * Created in onViewCreated; loadData reuses it and makes a new one only when it is null.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Replaced as a whole by each loadData result and used for the adapter and the subtotal.
     */
    private var lines = arrayListOf<SalesDocumentsLine>()

    /**
     * Locks the drawer while this screen is resumed; onStop unlocks it again.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SalesDocumentDetailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.title = documentCode
        initViews()
        // Tying the provider to viewLifecycleOwner at RESUMED adds the menu on resume and removes
        // it when the view drops below that state.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        loadingDialog = LoadingDialog(requireContext()).apply { startLoadingDialog(true) }

        MainScope().launch(Dispatchers.Main) {
            SyncOnDemandControllerSalesDocumentLines.get(account.GUID, documentCode, SalesDocumentType.deliveryNote) {
                loadData()
            }
        }
    }

    private fun initViews(){

        binding?.fab?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textView19)?.visibility = if (UserSettings.showSecondStockColumn()) View.VISIBLE else View.GONE
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.generic_search_menu, menu)

        menu.findItem(R.id.accountsSearchView).apply {
            icon?.setTint(requireContext().getColor(R.color.fontColor))

            (actionView as SearchView).apply {
                setOnQueryTextListener(this@ReportsDeliveryNotesDetailFrg)
            }

            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                    // Returning true lets the search view expand; the collapse handler below also
                    // returns true, so collapsing goes ahead as well.
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    return true
                }
            })
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // No menu items are handled here, because search works through the query listener.
        return false
    }

    /**
     * An empty searchText is passed straight to the query, which is also what the sync callback
     * uses.
     */
    private fun loadData(searchText: String = "") {
        if (loadingDialog == null) loadingDialog = LoadingDialog(requireContext()).apply { startLoadingDialog(true) }

        MainScope().launch(Dispatchers.Main) {
            lines = AccountController.searchSalesDocumentLines(SalesDocumentType.deliveryNote, documentCode, searchText, false)
            // The fragment can be detached or its view destroyed while the query runs, so only the
            // dialog is dismissed then.
            if (!isAdded || binding == null) {
                loadingDialog?.dismissDialog()
                return@launch
            }
            // The fourth argument is true on non-phone layouts, based on the is_phone resource.
            binding?.listView?.adapter = SalesDocumentDetailAdapter(requireContext(), SalesDocumentType.deliveryNote, lines, !resources.getBoolean(R.bool.is_phone), true)

            if (view != null) binding?.listView?.emptyView = binding?.emptyView
            setEmptyView(searchText)

            // Sums subTotal over all shown lines, for example 10.5 + 4.5 gives 15.0, formatted
            // with the currency symbol or, if that is empty, the currency setting.
            binding?.subtotal?.text = getString(R.string.Subtotal).separateTextBy(GeneralUtils.formatTotal(lines.sumOf { it.subTotal }, currencySymbol = UserSettings.currencySymbol().ifEmpty { UserSettings.currency() }), ": ")

            // Dismissal runs in a separate main-thread coroutine, launched after the list and the
            // subtotal are set.
            MainScope().launch(Dispatchers.Main) {
                loadingDialog?.dismissDialog()
            }
        }
    }

    private fun setEmptyView(searchText: String = "") {
        // Only a non-empty search changes the empty view; otherwise the layout's own empty content
        // stays.
        if (searchText.isNotEmpty()) {
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))
            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text = String.format(getString(R.string.There_are_no_xxx_matching_your_search_criteria), getString(R.string.Items).lowercase(
                Locale.ROOT))
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)

            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(query ?: "")
        // Returning false leaves the search view's default handling in place.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each text change launches its own load.
        loadData(newText ?: "")
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Detaching and then attaching rebuilds the view for the new configuration, and
        // onViewCreated runs again, which repeats the sync.
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed views from being held and makes loadData's null
        // check stop later updates.
        binding = null
    }
}
