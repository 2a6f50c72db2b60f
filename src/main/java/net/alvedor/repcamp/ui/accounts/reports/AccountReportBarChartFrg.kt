/*
 * Shows one bar chart per report type of a report page for one account, for a year or pair of
 * years the user picks. onViewCreated sets the default years from the first report type, registers
 * the fragment as a menu provider and calls loadData. The year filter's popup offers four options;
 * each one replaces years and calls loadData again. loadData fetches a ChartItem per type, puts a
 * new adapter on the list and shows the chosen years as the action bar title.
 */
package net.alvedor.repcamp.ui.accounts.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.AlvedorKit.year
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.ReportsController
import net.alvedor.repcamp.databinding.AccountChartReportsFragmentBinding
import net.alvedor.repcamp.domain.application.charts.ChartItem
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.ReportPage
import net.alvedor.repcamp.domain.company.ReportType
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.utils.extensions.isEqual
import net.alvedor.repcamp.utils.extensions.setTitleColor

/**
 * Every type in reportPage.types becomes one chart row, but only the first type decides which year
 * options apply.
 */
class AccountReportBarChartFrg(var account: Account, var reportPage: ReportPage) : Fragment(),
    MenuProvider {

    /**
     * Non-null only between onCreateView and onDestroyView; binding reads it as nullable so work
     * that runs after the view is gone skips the view.
     */
    private var _binding: AccountChartReportsFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Holds one entry per report type, in types order.
     */
    private var data: ArrayList<ChartItem> = arrayListOf()
    private var loadJob: Job? = null

    /**
     * Sent with every chart request; it holds one year for the current-year type, two years (older
     * first) for the comparison type, and stays empty for any other type.
     */
    var years: ArrayList<String> = arrayListOf()

    /**
     * The drawer is locked while this screen is resumed and unlocked again in onStop.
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
        _binding = AccountChartReportsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // first() throws on an empty list, so a page must hold at least one type. With Y from
        // Date().year(), the current-year type starts at [Y] and the comparison type at [Y-1, Y].
        if (reportPage.types.first() == ReportType.amountOrdersPerMonthCurrentYear) {
            years = arrayListOf((Date().year().toString()))
        } else if (reportPage.types.first() == ReportType.amountOrdersPerMonth2YearComparision) {
            years = arrayListOf(
                (Date().year() - 1).toString(),
                (Date().year()).toString()
            )
        }

        // Tied to the view lifecycle at RESUMED, so the menu is added while the view is resumed
        // and removed when the view is destroyed.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )

        loadData()
    }


    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.account_list_report_chart_menu, menu)
        menu.findItem(R.id.search_view).isVisible = false
        val menuYears = menu.findItem(R.id.year_filter)

        val menuView = menuYears.actionView

        // Only a FrameLayout action view gets the click listener; any other view opens no popup.
        when (menuView) {
            is FrameLayout -> {

                menuView.setOnClickListener {
                    showPopupMenu(it)
                }

            }
        }
    }


    /**
     * Each option steps one year further back. The current-year type offers Y, Y-1, Y-2, Y-3; the
     * comparison type offers [Y-1, Y] down to [Y-4, Y-3], titled like "Y-1 - Y".
     */
    private fun showPopupMenu(view: View) {
        val popupMenu = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)

        var option1: ArrayList<String> = arrayListOf()
        var option2: ArrayList<String> = arrayListOf()
        var option3: ArrayList<String> = arrayListOf()
        var option4: ArrayList<String> = arrayListOf()

        if (reportPage.types.first() == ReportType.amountOrdersPerMonthCurrentYear) {
            option1 = arrayListOf((Date().year()).toString())
            option2 = arrayListOf((Date().year() - 1).toString())
            option3 = arrayListOf((Date().year() - 2).toString())
            option4 = arrayListOf((Date().year() - 3).toString())

        } else if (reportPage.types.first() == ReportType.amountOrdersPerMonth2YearComparision) {
            option1 = arrayListOf((Date().year() - 1).toString(), (Date().year()).toString())
            option2 = arrayListOf((Date().year() - 2).toString(), (Date().year() - 1).toString())
            option3 = arrayListOf((Date().year() - 3).toString(), (Date().year() - 2).toString())
            option4 = arrayListOf((Date().year() - 4).toString(), (Date().year() - 3).toString())

        }

        popupMenu.menuInflater.inflate(R.menu.empty_toolbar, popupMenu.menu)

        // Items are added in code with ids 0 to 3, in the order they are listed.
        val menuItem1 = popupMenu.menu.add(Menu.NONE, 0, Menu.NONE, option1.joinToString(" - "))
        // The option that matches years, as isEqual decides, uses the primary colour; the others
        // use the normal font colour.
        menuItem1.setTitleColor(
            requireContext(),
            if (years.isEqual(option1)) R.color.colorPrimary else R.color.fontColor
        )
        // Picking an option replaces years and reloads every chart; returning true marks the click
        // as handled.
        menuItem1.setOnMenuItemClickListener {
            years = option1
            loadData()
            true
        }

        val menuItem2 = popupMenu.menu.add(Menu.NONE, 1, Menu.NONE, option2.joinToString(" - "))
        menuItem2.setTitleColor(
            requireContext(),
            if (years.isEqual(option2)) R.color.colorPrimary else R.color.fontColor
        )
        menuItem2.setOnMenuItemClickListener {
            years = option2
            loadData()
            true
        }

        val menuItem3 = popupMenu.menu.add(Menu.NONE, 2, Menu.NONE, option3.joinToString(" - "))
        menuItem3.setTitleColor(
            requireContext(),
            if (years.isEqual(option3)) R.color.colorPrimary else R.color.fontColor
        )
        menuItem3.setOnMenuItemClickListener {
            years = option3
            loadData()
            true
        }

        val menuItem4 = popupMenu.menu.add(Menu.NONE, 3, Menu.NONE, option4.joinToString(" - "))
        menuItem4.setTitleColor(
            requireContext(),
            if (years.isEqual(option4)) R.color.colorPrimary else R.color.fontColor
        )
        menuItem4.setOnMenuItemClickListener {
            years = option4
            loadData()
            true
        }


        popupMenu.show()
    }

    /**
     * Shows the loading dialog, then on the main thread requests one chart per report type for
     * account.GUID and years.
     */
    private fun loadData() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        loadJob = MainScope().launch(Dispatchers.Main) {
            // Cleared first so that a reload never appends to the previous charts.
            data = arrayListOf()
            reportPage.types.forEach {
                data.add(
                    ReportsController.getReportAsChart(it, account.GUID, years)
                )
            }

            // Sets a new adapter and layout manager on every load; skipped if the view is already
            // gone.
            binding?.list?.apply {
                adapter = AccountReportBarChartAdapter(requireContext(), data)
                layoutManager = LinearLayoutManager(requireContext())
            }

            // The dialog closes and the title changes only after the list has its adapter.
            launch {
                loadingDialog.dismissDialog()
                (activity as? MainActivity)?.getSupportActionBar()?.title =
                    years.joinToString(" - ")
            }
        }
        // Only a failed or cancelled job needs this dismiss; a normal finish has already dismissed
        // the dialog in the inner launch.
        loadJob?.invokeOnCompletion { if (it != null) loadingDialog.dismissDialog() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling before the binding is cleared stops a pending load from reaching the list.
        loadJob?.cancel()
        _binding = null
    }

    /**
     * Returns false for every item, so none is consumed here; the year filter works through its
     * action view's click listener.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }
}
