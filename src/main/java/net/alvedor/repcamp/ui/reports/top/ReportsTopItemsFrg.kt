/*
 * Shows a ranked list of top customers or top products for one report, filtered by date range, sum
 * column, rep and an optional row limit. When the view is created, the fragment fills a header
 * describing the active filters, then loads rows from ReportsController into a
 * ReportsTopItemsAdapter while a loading dialog is shown. The empty-state button and a toolbar
 * filter item both open ReportsForm with the current filters. ReportsForm then calls back
 * selectedFilters, which stores the new values, redraws the header and reloads the list. The
 * navigation drawer is locked while the fragment is resumed and unlocked when it stops.
 */
package net.alvedor.repcamp.ui.reports.top

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.ReportHTMLContent
import net.alvedor.repcamp.api.services.ReportsController
import net.alvedor.repcamp.databinding.ReportsTopItemsFragmentBinding
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.application.reports.GeneralReport
import net.alvedor.repcamp.domain.application.reports.GeneralReportType
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.reports.form.ReportsForm
import net.alvedor.repcamp.ui.reports.top.adapter.ReportsTopItemsAdapter
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * The constructor values are mutable filter state that selectedFilters overwrites; fromDate and
 * toDate must be non-null before the view is created, because setTopFilterView and loadData
 * force-unwrap them.
 */
class ReportsTopItemsFrg(val report: GeneralReport,
                         var sumColumn: ReportsRepoColumnName,
                         var fromDate: Date?,
                         var toDate: Date?,
                         var take: Int? = null,
                         var showingValueIsMoney: Boolean = false,
                         var rep: Rep? = null) : Fragment(), MenuProvider, ReportsForm.ReportsFormInterface {
    private var _binding: ReportsTopItemsFragmentBinding? = null
    /**
     * Nullable so that the safe calls below become no-ops once onDestroyView has cleared the
     * binding.
     */
    private val binding get() = _binding
    private var inAction = false


    override fun onStart() {
        super.onStart()
        inAction = false
    }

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
        _binding = ReportsTopItemsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as MainActivity).supportActionBar?.title = report.title
        binding?.buttonEmpty?.setOnClickListenerWithDebounce {
            ReportsForm(report, null, fromDate, toDate, sumColumn, showingValueIsMoney = showingValueIsMoney,
                    selectedRep = rep, take = take, listener = this).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
        }
        // Tying the provider to the view lifecycle at RESUMED means the filter item is added only
        // while this view is resumed and is removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setTopFilterView()
        loadData()
    }

    private fun setTopFilterView() {
        binding?.filterTitle?.text =
                if (showingValueIsMoney) getString(R.string.By_amount) else getString(R.string.By_quantity_of_items)
        binding?.rep?.text = rep?.getName() ?: getString(R.string.All_My_Team)
        // For example, take = 10 shows "Top 10", while null shows the all-takes string.
        binding?.take?.text = if (take != null) "Top $take" else getString(R.string.All_takes)
        binding?.datesRange?.text = "${fromDate!!.dateToString(DateFormat.humanReadableDate.format)} - ${toDate!!.dateToString(DateFormat.humanReadableDate.format)}"
    }

    /**
     * Assigned only in loadData, and only for the topCustomers and topProducts report types.
     */
    private lateinit var adapter: ReportsTopItemsAdapter


    fun loadData() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        // Runs on the main dispatcher, so the adapter and list are set on the UI thread.
        MainScope().launch(Dispatchers.Main) {
            // Each branch passes the current filters to its controller call; for products,
            // showingValueIsMoney is also sent to the query as well as to the adapter.
            if (report.type == GeneralReportType.topCustomers) {
                adapter = ReportsTopItemsAdapter(requireContext(),
                        ReportsController.getTopCustomers(sumColumn, fromDate!!, toDate!!, rep?.GUID,
                                take), report.type, showingValueIsMoney)
                binding?.list?.adapter = adapter
            } else if (report.type == GeneralReportType.topProducts) {
                adapter = ReportsTopItemsAdapter(requireContext(), ReportsController.getProducts(sumColumn, fromDate!!, toDate!!, rep?.GUID, take, showingValueIsMoney), report.type, showingValueIsMoney)
                binding?.list?.adapter = adapter
            }
            // The empty view is attached only while the fragment still has a view, so the list
            // shows the empty layout when it has no rows.
            if (view != null)
                binding?.list?.emptyView = binding?.empty
            // Dismissal is queued as a separate main-thread coroutine, so it runs after this block
            // has finished.
            MainScope().launch(Dispatchers.Main) {
                loadingDialog.dismissDialog()
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.empty_toolbar, menu)
        // Item id 0 is what the following findItem calls look up; the title comes from the Filter
        // string.
        menu.add(0, 0, 0, getString(R.string.Filter))
        menu.findItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.findItem(0).icon = getDrawable(R.drawable.filter_icon)
        menu.findItem(0).icon?.setTint(requireContext().getColor(R.color.fontColor))
        // The item handles its own click and returns true, which is why onMenuItemSelected has
        // nothing to handle.
        menu.findItem(0).setOnMenuItemClickListener {
            ReportsForm(report, null, fromDate, toDate, sumColumn, showingValueIsMoney = showingValueIsMoney,
                    selectedRep = rep, take = take, listener = this).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            true
        }
    }

    /**
     * Returns false because the only added item is handled by its own listener.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    override fun selectedFilters(report: GeneralReport,
                                 reportHTMLContent: ReportHTMLContent?,
                                 fromDate: Date?,
                                 toDate: Date?,
                                 sumColumn: ReportsRepoColumnName,
                                 showingValueIsMoney: Boolean,
                                 selectedRep: Rep?,
                                 take: Int?) {
        // Every filter field is assigned before setTopFilterView and loadData run, because both
        // read these fields.
        this.fromDate = fromDate
        this.toDate = toDate
        this.sumColumn = sumColumn
        rep = selectedRep
        this.take = take
        this.showingValueIsMoney = showingValueIsMoney
        setTopFilterView()
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding avoids holding the destroyed view hierarchy while the fragment
        // instance lives on.
        _binding = null
    }
}
