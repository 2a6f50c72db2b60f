/*
 * Shows one account's sales document lines that match a single group value, with a toolbar search
 * and an optional price toggle. The constructor values fix the account, the kind of grouping and
 * the group value, which is `column1` and also serves as the toolbar title. `onViewCreated` sets
 * up the header columns, the row tap handler and the first load. Every load goes through
 * `loadData`, which cancels the previous job, queries `AccountController` in a coroutine on the
 * main dispatcher and replaces the list adapter. Search text changes and the price toggle both
 * reload through it, and the binding is only valid between `onCreateView` and `onDestroyView`.
 */
package net.alvedor.repcamp.ui.accounts.soldItems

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
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.SoldItemsFilteredFragmentBinding
import net.alvedor.repcamp.db.repositories.DeliveryNoteFilteredObject
import net.alvedor.repcamp.db.repositories.SoldItemsGroupBy
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.SalesDocumentsLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.salesDocuments.adapter.SalesDocumentDetailAdapter
import net.alvedor.repcamp.ui.catalog.detail.ProductDetailFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDrawable

/**
 * `shouldAllowShowHidePrice` only controls whether the price menu item is visible.
 * `isShowingPrices` is the live state that the menu flips, and each new adapter reads it.
 */
class SoldItemsFilteredFrg(
    var account: Account,
    var filteredObject: DeliveryNoteFilteredObject,
    var filterBy: SoldItemsGroupBy,
    var shouldEnterProductDetailOnTap: Boolean = true,
    var shouldAllowShowHidePrice: Boolean,
    var isShowingPrices: Boolean,
    var shouldAllowRepeatAsOrderOrQuote: Boolean
) : Fragment(), MenuProvider, SearchView.OnQueryTextListener {

    private var _binding: SoldItemsFilteredFragmentBinding? = null
    /**
     * The getter returns a nullable value, so any call made after `onDestroyView` has cleared
     * `_binding` does nothing instead of throwing.
     */
    private val binding get() = _binding
    /**
     * Each load replaces this list. The tap handler indexes it by list position, which matches the
     * rows because the adapter is built from this same list.
     */
    private var lines: ArrayList<SalesDocumentsLine> = arrayListOf()
    /**
     * Kept so the price toggle reloads with the same filter. For example, after typing "bolt" and
     * then toggling prices, the reload still searches for "bolt".
     */
    private var currentSearchText: String = ""
    /**
     * This is cancelled when a newer load starts and when the view is destroyed.
     */
    private var loadJob: Job? = null

    /**
     * The drawer stays locked while this screen is resumed and is unlocked again in `onStop`.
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
        _binding = SoldItemsFilteredFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.title = filteredObject.column1

        // Tying the provider to `viewLifecycleOwner` and `RESUMED` adds the menu only while the
        // fragment is resumed and removes it when the view goes away.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )

        initViews()
        initListeners()
        loadData()
    }

    private fun initViews() {
        showHidePriceRelatedHeaderColumns()

        // The second stock column header uses `GONE` and depends on a user setting, whereas the
        // price headers use `INVISIBLE` and so keep their width.
        requireView().findViewById<TextView?>(R.id.textView19)?.apply {
            visibility = if (UserSettings.showSecondStockColumn.invoke()) View.VISIBLE else View.GONE
        }
    }

    fun initListeners() {
        binding?.listView?.setOnItemClickListener { _, _, position, _ ->
            if (shouldEnterProductDetailOnTap) {
                // The product is looked up by its GUID. If it is no longer in the catalog, an
                // alert is shown instead of the detail dialog.
                val product = CatalogController.sharedInstance().findProductByGUID(lines[position].productGUID)

                if (product != null) {
                    ProductDetailFrg(
                        position,
                        product,
                        account,
                        true,
                        true,
                        true,
                        shouldShowCartRelativeButtons = false,
                        delegate = null
                    ).show(parentFragmentManager.beginTransaction(), "ProductDetailFrg")
                } else {
                    GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Item_not_available), "")
                }
            }
        }
    }

    private fun showHidePriceRelatedHeaderColumns() {
        requireView().findViewById<TextView?>(R.id.dto)?.apply {
            visibility = if (isShowingPrices) View.VISIBLE else View.INVISIBLE
        }

        requireView().findViewById<TextView?>(R.id.price)?.apply {
            visibility = if (isShowingPrices) View.VISIBLE else View.INVISIBLE
        }

        requireView().findViewById<TextView?>(R.id.total)?.apply {
            visibility = if (isShowingPrices) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)

        menuInflater.inflate(R.menu.sales_document_list_menu, menu)

        // The search item sends its text events to this fragment. Both expand listeners return
        // true so that the item is allowed to expand and collapse.
        menu.findItem(R.id.search_view).apply {
            val searchView = actionView as SearchView
            searchView.setOnQueryTextListener(this@SoldItemsFilteredFrg)

            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // this animates the search bar transition
                    (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    return true
                }
            })
        }

        // The title and icon name the action the next tap will perform: while prices are shown,
        // the item offers to hide them.
        menu.findItem(R.id.show_prices).apply {
            isVisible = shouldAllowShowHidePrice
            title = if (isShowingPrices) getString(R.string.Hide_prices) else getString(R.string.Show_prices)
            icon = if (isShowingPrices) this@SoldItemsFilteredFrg.getDrawable(R.drawable.hide_price_icon) else this@SoldItemsFilteredFrg.getDrawable(R.drawable.show_price_icon)
            icon?.setTint(requireContext().getColor(R.color.fontColor))
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.show_prices -> {
                // A reload is needed because the adapter takes `shouldShowPrices` only when it is
                // built, so flipping the flag alone would not change the rows.
                isShowingPrices = !isShowingPrices
                menuItem.title = if (isShowingPrices) getString(R.string.Hide_prices) else getString(R.string.Show_prices)
                menuItem.icon = if (isShowingPrices) getDrawable(R.drawable.hide_price_icon) else getDrawable(R.drawable.show_price_icon)
                menuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
                showHidePriceRelatedHeaderColumns()
                loadData(currentSearchText)
            }

            else -> return false
        }

        return true
    }

    /**
     * Called without an argument on first load and with the current search text on the price
     * toggle; every search text change reloads too, each time with its own loading dialog.
     */
    private fun loadData(searchText: String = "") {
        currentSearchText = searchText
        // Each call shows its own dialog. It is dismissed at the end of a successful run, or by
        // the completion handler if the job is cancelled or throws, so a load superseded by typing
        // still closes its dialog.
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)

        loadJob?.cancel()
        // The job is launched on a fresh `MainScope`, so only the explicit `cancel` calls in this
        // fragment stop it.
        loadJob = MainScope().launch(Dispatchers.Main) {
            lines = AccountController.searchDeliveryNoteLinesFiltered(
                filterBy,
                account.GUID,
                filteredObject.column1,
                searchText,
                true
            )

            // A new adapter is built on every load. The tablet layout is chosen from the
            // `is_phone` resource flag.
            binding?.listView?.adapter = SalesDocumentDetailAdapter(
                requireContext(),
                null,
                lines = lines,
                isTablet = !resources.getBoolean(R.bool.is_phone),
                shouldShowPrices = isShowingPrices
            )

            // the empty view is only set while the fragment still has its view
            if (view != null) {
                binding?.listView?.emptyView = binding?.empty
            }

            // Dismissal is posted as a separate main-thread coroutine rather than run inline.
            MainScope().launch(Dispatchers.Main) {
                dialog.dismissDialog()
            }
        }.apply { invokeOnCompletion { if (it != null) dialog.dismissDialog() } }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(query ?: "")
        // Returning false leaves the SearchView to do its default submit handling after the reload
        // has started.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Every keystroke starts a load. Typing "ab" loads for "a" and then for "ab", and the
        // second call cancels the first.
        loadData(newText ?: "")
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // detach and re-attach the fragment to force a redraw
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending load is cancelled before the binding is cleared. Its completion handler then
        // dismisses the dialog that load opened.
        loadJob?.cancel()
        _binding = null
    }
}
