/*
 * Shows one account's product report as a list with three year columns, ranked either by quantity
 * or by amount depending on the first type of the given report page. onViewCreated picks the sum
 * column and title, registers the toolbar menu, then builds the header and loads the rows. Search
 * text and the year-range popup both feed loadData, which rebuilds the adapter and then refreshes
 * the header totals. The sumColumn and years fields are shared state that every load and header
 * pass reads, so sumColumn must be set before either runs.
 */
package net.alvedor.repcamp.ui.accounts.reports

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.AlvedorKit.year
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.ReportsController
import net.alvedor.repcamp.databinding.AccountThreeYearComparisonListFragmentBinding
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Pollinico
import net.alvedor.repcamp.domain.company.ReportPage
import net.alvedor.repcamp.domain.company.ReportType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.catalog.detail.ProductDetailFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.isEqual
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor

/**
 * Receives the account and report page as constructor arguments and acts as the row-click listener
 * for its own adapter.
 */
class AccountReportThreeColumnListFrg(
    var account: Account,
    var reportPage: ReportPage
) : Fragment(), MenuProvider, SearchView.OnQueryTextListener, AccountReportThreeColumnsListener {

    /**
     * Backing view binding, held only between onCreateView and onDestroyView; callers go through
     * the nullable binding getter so work finishing after the view is gone just skips its UI
     * updates.
     */
    private var _binding: AccountThreeYearComparisonListFragmentBinding? = null
    internal val binding get() = _binding

    /**
     * Action view of the year filter item, kept so the empty view's "Change filters" button can
     * reopen the same popup anchored to it.
     */
    private var calendarMenuItemView: View? = null
    /**
     * Defaults to the window ending at the current year: with current year Y this is [Y-2, Y-1,
     * Y], matching the first popup option so it starts highlighted.
     */
    internal var years = arrayListOf((Date().year() - 2).toString(), (Date().year() - 1).toString(), Date().year().toString())
    /**
     * Set in onViewCreated only when the first report type is one of the two three-year comparison
     * types; setHeader and loadData read it.
     */
    internal lateinit var sumColumn: ReportsRepoColumnName

    /**
     * The drawer is locked for as long as this screen is resumed and unlocked again in onStop.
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
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = AccountThreeYearComparisonListFragmentBinding.inflate(inflater, container, false);
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.title = getString(R.string.Account_reports)
        // Only the first entry of reportPage.types decides the mode; quantity mode sums the
        // quantity column, amount mode the amount column.
        if (reportPage.types.first() == ReportType.itemsQuantity3YearComparision) {
            (activity as MainActivity).supportActionBar?.title = getString(R.string.By_quantity)
            sumColumn = ReportsRepoColumnName.quantity
        } else if (reportPage.types.first() == ReportType.itemsAmount3YearComparision) {
            (activity as MainActivity).supportActionBar?.title = getString(R.string.By_amount)
            sumColumn = ReportsRepoColumnName.amount
        }

        // Tying the provider to viewLifecycleOwner at RESUMED shows the menu only while resumed
        // and removes it when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        setHeader()
        loadData()
    }

    /**
     * Fills the column headers from the current years; in amount mode each year label also carries
     * that year's formatted total for this account, so it is called again after every load to
     * follow a year-range change.
     */
    fun setHeader(){
        // The product name column is hidden on phones
        this.binding?.header?.productName?.visibility = if (resources.getBoolean(R.bool.is_phone)) View.GONE else View.VISIBLE
        // Quantity mode shows plain year labels with no totals.
        if (sumColumn == ReportsRepoColumnName.amount){
            this.binding?.header?.productName?.text = getString(R.string.Product).uppercase().separateTextBy("(${getString(R.string.Total)})", "\n")

            // Each total is fetched separately for years[0], years[1] and years[2], so years must
            // hold exactly three entries.
            val totalYear1 = ReportsController.getABCProductsTotal(sumColumn, years[0], account.GUID)
            this.binding?.header?.firstColumn?.text = years[0].separateTextBy("(${GeneralUtils.formatTotal(totalYear1, currencySymbol = UserSettings.currencySymbol())})", "\n")

            val totalYear2 = ReportsController.getABCProductsTotal(sumColumn, years[1], account.GUID)
            this.binding?.header?.secondColumn?.text = years[1].separateTextBy("(${GeneralUtils.formatTotal(totalYear2, currencySymbol = UserSettings.currencySymbol())})", "\n")

            val totalYear3Str = ReportsController.getABCProductsTotal(sumColumn, years[2], account.GUID)
            this.binding?.header?.thirdColumn?.text = years[2].separateTextBy("(${GeneralUtils.formatTotal(totalYear3Str, currencySymbol = UserSettings.currencySymbol())})", "\n")
        }else{
            this.binding?.header?.productName?.text = getString(R.string.Product).uppercase()
            this.binding?.header?.firstColumn?.text = years[0]
            this.binding?.header?.secondColumn?.text = years[1]
            this.binding?.header?.thirdColumn?.text = years[2]
        }
    }

    /**
     * Inflates the search and year-filter items and wires them each time the menu is created.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.account_list_report_chart_menu, menu)

        val actionSearch = menu.findItem(R.id.search_view)
        val searchView = actionSearch.actionView as SearchView
        // Query callbacks route to onQueryTextSubmit and onQueryTextChange below.
        searchView.setOnQueryTextListener(this)

        actionSearch.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                (requireActivity() as MainActivity).animateSearchToolbar(1, true)
                // Returning true lets the search item expand after the toolbar animation starts.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })

        // The safe cast leaves the field null, and no click listener set, if the action view is
        // not a FrameLayout.
        calendarMenuItemView = menu.findItem(R.id.year_filter).actionView as? FrameLayout
        this.calendarMenuItemView?.setOnClickListener {
            showPopupMenu(this.calendarMenuItemView!!)
        }
    }

    /**
     * Builds a popup with three fixed year windows and highlights whichever equals the current
     * years; choosing one replaces years and reloads.
     */
    private fun showPopupMenu(view: View) {
        val ctx = requireContext()

        val popup = CustomPopUp(ctx, view, R.style.PopupMenuWithoutMarginStyle)

        // With current year Y the three options are Y-2..Y, Y-3..Y-1 and Y-4..Y-2, each in
        // ascending order as the header columns expect.
        val threePreviousYears = arrayListOf((Date().year() - 2).toString(), (Date().year() - 1).toString(), Date().year().toString())
        val twoPreviousYearsAndCurrentYear = arrayListOf((Date().year() - 3).toString(), (Date().year() - 2).toString(), (Date().year() - 1).toString())
        val onePreviousYearAndTwoLasts = arrayListOf((Date().year() - 4).toString(), (Date().year() - 3).toString(), (Date().year() - 2).toString())

        popup.menuInflater.inflate(R.menu.empty_toolbar, popup.menu)
        // Item ids 0, 1 and 2 are used so each option can be found again with findItem right after
        // adding it.
        popup.menu.add(0, 0, 0, threePreviousYears.joinToString(" - "))
        val menuitem1 = popup.menu.findItem(0)
        menuitem1.setTitleColor(ctx = requireContext(), if (years.isEqual(threePreviousYears))R.color.colorPrimary else R.color.fontColor)
        menuitem1.setOnMenuItemClickListener {
            years = threePreviousYears
            loadData()
            return@setOnMenuItemClickListener true
        }

        popup.menu.add(0, 1, 0, twoPreviousYearsAndCurrentYear.joinToString(" - "))
        val menuitem2 = popup.menu.findItem(1)
        menuitem2.setTitleColor(ctx = requireContext(), if (years.isEqual(twoPreviousYearsAndCurrentYear))R.color.colorPrimary else R.color.fontColor)
        menuitem2.setOnMenuItemClickListener {
            years = twoPreviousYearsAndCurrentYear
            loadData()
            return@setOnMenuItemClickListener true
        }

        popup.menu.add(0, 2, 0, onePreviousYearAndTwoLasts.joinToString(" - "))
        val menuitem3 = popup.menu.findItem(2)
        menuitem3.setTitleColor(ctx = requireContext(), if (years.isEqual(onePreviousYearAndTwoLasts))R.color.colorPrimary else R.color.fontColor)
        menuitem3.setOnMenuItemClickListener {
            years = onePreviousYearAndTwoLasts
            loadData()
            return@setOnMenuItemClickListener true
        }

        popup.show()
    }

    /**
     * No item is handled here; returning false lets other menu handlers receive the selection.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    /**
     * An empty searchText is the default used on first load and year changes; the search callbacks
     * never pass an empty string.
     */
    private fun loadData(searchText: String = "") {
        val dlg = LoadingDialog(requireContext())
        // The loading dialog is dismissed only in the inner launch after the list and header are
        // updated.
        dlg.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main) {
            // Fetches rows for all three years at once for this account, sorted by the chosen sum
            // column.
            val data = ReportsController.getABCProducts(searchText, sumColumn, years, account.GUID, 1000)

            this@AccountReportThreeColumnListFrg.binding?.list?.let {
                // A new adapter is created on every load with the current years and sumColumn, so
                // rows and header always agree.
                it.adapter = AccountReportThreeColumnsAdapter(requireContext(), data, sumColumn, years, this@AccountReportThreeColumnListFrg)
                it.layoutManager = LinearLayoutManager(requireContext())
            }
            // Picks the search or filter variant of the empty view from the text used for this
            // load.
            setEmptyView(searchText, data.isEmpty())

            // The nested launch queues the header refresh and dialog dismissal to run after the
            // list has been bound.
            MainScope().launch(Dispatchers.Main) {
                setHeader()
                dlg.dismissDialog()
            }
        }
    }

    /**
     * Three cases: no rows with a search text shows the "Clear search" variant, no rows otherwise
     * shows the "Change filters" variant, and any rows hide the empty view.
     */
    internal fun setEmptyView(text: String = "", dataIsEmpty : Boolean){
        if (dataIsEmpty && text.isNotEmpty()){
            binding?.emptyView?.visibility = View.VISIBLE
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))
            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text = getString(R.string.There_are_no_articles)
            binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
            }
        }else if(dataIsEmpty){
            binding?.emptyView?.visibility = View.VISIBLE
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list))
            binding?.emptyTitle?.text = getString(R.string.Oops)
            binding?.emptySubtitle?.text = getString(R.string.There_are_no_articles)
            binding?.emptyButtonTitle?.text = getString(R.string.Change_filters)
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                calendarMenuItemView?.let { menuItemView -> showPopupMenu(menuItemView) }
            }
        }else{
            binding?.emptyView?.visibility = View.GONE
        }
    }

    /**
     * Rows whose code is "*" are not opened; other codes are looked up in the catalog and shown in
     * a detail dialog, or an alert if no product matches.
     */
    override fun onItemClick(item: Pollinico) {
        if (item.code != "*"){
            val product = CatalogController.sharedInstance().findProductByCode(item.code)
            if (product != null) {
                ProductDetailFrg(null, product, this.account, true, true, false)
                    .show(parentFragmentManager.beginTransaction(), "ProductDetailFrg")
            }else{
                GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Item_not_available),"")
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // An empty or null query is sent as "*", so it never equals the empty default and, when it
        // returns no rows, counts as a search in setEmptyView.
        loadData(if (query.isNullOrEmpty()) "*" else query)
        // Returning false leaves the default submit handling to the SearchView.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Every keystroke starts a new load, and with it a new loading dialog.
        loadData(if (newText.isNullOrEmpty()) "*" else newText)
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Detaching then attaching destroys and recreates the view, so onCreateView and
        // onViewCreated run again with resources for the new configuration; fields such as years
        // survive because the fragment instance is kept.
        parentFragmentManager.beginTransaction().detach(this).commit();
        parentFragmentManager.beginTransaction().attach(this).commit();
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here makes later binding accesses return null.
        _binding = null
    }
}
