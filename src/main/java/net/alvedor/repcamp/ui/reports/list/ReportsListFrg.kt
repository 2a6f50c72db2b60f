/*
 * Shows the list of general reports and sends each tapped report to its own screen. onViewCreated
 * sets the title, puts a confirmation dialog in front of the sync button, registers the toolbar
 * menu and calls loadData, which fills the RecyclerView from
 * ReportsController.getListOfGeneralReports() while a loading dialog is up. onItemClick opens some
 * report types directly and opens a ReportsForm for the rest, passing this fragment as the form's
 * listener. selectedFilters, the form interface callback, turns the chosen dates, rep, sum column
 * and limit into the matching report fragment. The view binding is only valid between onCreateView
 * and onDestroyView.
 */
package net.alvedor.repcamp.ui.reports.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.ReportHTMLContent
import net.alvedor.repcamp.api.services.ReportsController
import net.alvedor.repcamp.databinding.ReportsListFragmentBinding
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.application.reports.GeneralReport
import net.alvedor.repcamp.domain.application.reports.GeneralReportType
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.ordersHistory.controllers.list.OrdersHistoryFrg
import net.alvedor.repcamp.ui.reports.chart.ReportsLastSalesBarChartFrg
import net.alvedor.repcamp.ui.reports.customer.ReportsCustomersListFrg
import net.alvedor.repcamp.ui.reports.deliveryNotes.ReportsDeliveryNotesFrg
import net.alvedor.repcamp.ui.reports.form.ReportsForm
import net.alvedor.repcamp.ui.reports.general.ReportPdfFrg
import net.alvedor.repcamp.ui.reports.list.adapter.ReportListClickListener
import net.alvedor.repcamp.ui.reports.list.adapter.ReportsListAdapter
import net.alvedor.repcamp.ui.reports.sync.ReportsSyncFrg
import net.alvedor.repcamp.ui.reports.top.ReportsTopItemsFrg
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class ReportsListFrg : Fragment(), MenuProvider, ReportListClickListener,
    ReportsForm.ReportsFormInterface {

    /**
     * Set in onCreateView and cleared in onDestroyView. The getter stays nullable, so every use
     * goes through a safe call and does nothing once the view is gone.
     */
    private var _binding: ReportsListFragmentBinding? = null
    private val binding get() = _binding


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ReportsListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.title = getString(R.string.Reports)
        // Tapping sync only opens a confirmation. The Yes action, wired through negativeButton,
        // shows ReportsSyncFrg as a dialog in a new transaction. Cancel does nothing.
        binding?.sync?.setOnClickListenerWithDebounce {
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Hey))
                setMessage(getString(R.string.Donwload_data_message))
                cancelButton(getString(R.string.Cancel)) {}
                negativeButton(getString(R.string.Yes)) {
                    ReportsSyncFrg().show(
                        parentFragmentManager.beginTransaction(),
                        ReportsSyncFrg.TAG
                    )
                }
                show()
            }
        }

        val menuHost: MenuHost = requireActivity()
        // Tying the provider to viewLifecycleOwner at RESUMED adds the menu only while the view is
        // resumed. It also removes the menu when the view is destroyed, so returning to this
        // screen does not stack duplicate providers.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        loadData()
    }

    /**
     * Runs each time the menu is built. It passes false to the activity's menu-button setting and
     * inflates the empty toolbar menu.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(false)
        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returning false leaves every item unhandled here, so other menu providers or the
        // activity can handle it.
        return false
    }

    /**
     * The loading dialog is shown before the coroutine starts. If the binding is already null, the
     * list is left unset but the dialog is still dismissed.
     */
    private fun loadData() {
        val loading = LoadingDialog(requireContext()).apply { startLoadingDialog(true) }
        MainScope().launch(Dispatchers.Main) {
            binding?.list?.let {
                it.adapter = ReportsListAdapter(
                    requireContext(),
                    ReportsController.getListOfGeneralReports(),
                    this@ReportsListFrg
                )
                it.layoutManager = LinearLayoutManager(requireContext())
            }

            // The dismissal is posted as a new main-thread coroutine, so it runs only after the
            // adapter and layout manager have been assigned.
            MainScope().launch(Dispatchers.Main) { loading.dismissDialog() }
        }
    }

    override fun onItemClick(report: GeneralReport) {
        when (report.type) {
            // These two types skip the filter form and open the customer list built from the
            // report alone.
            GeneralReportType.pendingToDeliver, GeneralReportType.customersWithPendingPayments -> {
                (activity as MainActivity).replaceFragment(ReportsCustomersListFrg(report), true)
            }
            GeneralReportType.graphics -> {
                (activity as MainActivity).replaceFragment(ReportsLastSalesBarChartFrg(), true)
            }
            else -> {
                // The form starts with a rep named by the All_My_Team string whose GUID is
                // "all_reps", so the initial selection covers the whole team.
                val form = ReportsForm(report,
                    ReportHTMLContent(true),
                    selectedRep = Rep(getString(R.string.All_My_Team)).apply { GUID = "all_reps" },
                    listener = this)
                form.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
        }
    }

    override fun selectedFilters(
        report: GeneralReport,
        reportHTMLContent: ReportHTMLContent?,
        fromDate: Date?,
        toDate: Date?,
        sumColumn: ReportsRepoColumnName,
        showingValueIsMoney: Boolean,
        selectedRep: Rep?,
        take: Int?
    ) {
        // Each branch pushes its screen with the second replaceFragment argument set to true. The
        // arguments each screen receives differ by type.
        when (report.type) {
            // The generalActivity report needs reportHTMLContent to be non-null; if it is null,
            // the !! throws.
            GeneralReportType.generalActivity -> {
                (activity as MainActivity).replaceFragment(
                    ReportPdfFrg(
                        report,
                        fromDate,
                        toDate,
                        reportHTMLContent!!
                    ), true
                )
            }
            GeneralReportType.topProducts, GeneralReportType.topCustomers -> {
                (activity as MainActivity).replaceFragment(
                    ReportsTopItemsFrg(
                        report,
                        sumColumn,
                        fromDate,
                        toDate,
                        take,
                        showingValueIsMoney,
                        selectedRep
                    ), true
                )
            }
            // Delivery notes and customers with no sales both need fromDate to be non-null, and
            // neither passes toDate or take.
            GeneralReportType.deliveryNotes -> {
                (activity as MainActivity).replaceFragment(
                    ReportsDeliveryNotesFrg(report, fromDate!!, selectedRep),
                    true
                )
            }
            GeneralReportType.customersWithNoSales -> {
                (activity as MainActivity).replaceFragment(
                    ReportsCustomersListFrg(
                        report,
                        fromDate!!,
                        selectedRep
                    ), true
                )
            }
            // OrdersHistoryFrg is set up through setUpVcForReport before it is shown. Unlike the
            // other branches, it passes null, false, false as the remaining replaceFragment
            // arguments.
            GeneralReportType.allOrders -> {
                val frg = OrdersHistoryFrg()
                frg.setUpVcForReport(report, selectedRep, fromDate)
                (activity as MainActivity).replaceFragment(frg, true, null, false, false)
            }
            else -> {
                //do nothing
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment, which can outlive its view, from holding on to
        // the destroyed view hierarchy.
        _binding = null
    }
}
