/*
 * Shows a vertical list of bar charts that compare a rep's order amounts across two consecutive
 * years: one chart by month, then one for each quarter. The screen starts with the logged-in
 * company user and the pair of previous and current year. Tapping the user header opens a picker
 * of subordinates, and its callback replaces repGUID. The toolbar year filter opens a popup that
 * replaces years. Both paths end in loadData, which requests the five reports one after another,
 * rebuilds the list adapter, then dismisses the loading dialog and puts the year pair in the
 * action bar title.
 */
package net.alvedor.repcamp.ui.reports.chart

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.AlvedorKit.year
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.RepListLevel
import net.alvedor.repcamp.api.services.ReportsController
import net.alvedor.repcamp.databinding.ReportsLastSalesBarChartFragmentBinding
import net.alvedor.repcamp.domain.application.charts.ChartItem
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.ReportType
import net.alvedor.repcamp.domain.company.UserRelationType
import net.alvedor.repcamp.ui.accounts.reports.AccountReportBarChartAdapter
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.generic.pickUser.UserPickOneListFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.isEqual
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import java.util.Date

class ReportsLastSalesBarChartFrg : Fragment(), MenuProvider,
    UserPickOneListFrg.UserPickOneListDelegate {


    private var _binding: ReportsLastSalesBarChartFragmentBinding? = null
    /**
     * Nullable getter, so every binding?. call after onDestroyView does nothing instead of
     * touching a destroyed view.
     */
    private val binding get() = _binding


    /**
     * Rebuilt as a fresh list at the start of each load, so charts from an earlier rep or year
     * pair never mix with new ones.
     */
    private var data = ArrayList<ChartItem>()
    /**
     * Kept so onDestroyView can cancel the most recent load.
     */
    private var loadJob: Job? = null
    /**
     * Two year strings, older first, sent with every report request and compared against the popup
     * entries; with current year Y the default is [Y-1, Y].
     */
    var years = ArrayList<String>()
    /**
     * Empty until onViewCreated calls setUserInfo, which runs before the first loadData reads it.
     */
    private var repGUID = ""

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
        _binding = ReportsLastSalesBarChartFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if no company is logged in, so this screen needs an active session.
        val loggedInCompany = LoginController.sharedInstance().loggedInCompany!!
        this.setUserInfo(loggedInCompany.companyUserGUID)

        years = arrayListOf<String>((year(Date()) - 1).toString(), year(Date()).toString())

        // The picker lists subordinates only, and its selection comes back through didSelectUser.
        binding?.userContainer?.setOnClickListenerWithDebounce {
            val userPickerFrg = UserPickOneListFrg(
                originalData = RepController.search(level = RepListLevel.subordinates)
                , delegate = this)
            userPickerFrg.show(parentFragmentManager.beginTransaction(), UserPickOneListFrg.TAG)
        }

        // Tied to the view lifecycle at RESUMED, so the menu exists only while the screen is
        // resumed and goes away with the view.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
        loadData()
    }

    /**
     * Consumes no item, because the year filter reacts through its action view's click listener,
     * not through item selection.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.account_list_report_chart_menu, menu)
        menu.findItem(R.id.search_view).isVisible = false

        val yearFilterView = menu.findItem(R.id.year_filter).actionView
        // Safe cast: if the action view is not a FrameLayout, no listener is set and the filter
        // does nothing.
        val yearFilterMenu = yearFilterView as? FrameLayout

        yearFilterMenu?.setOnClickListener {
            showPopupMenu(it)
        }
    }

    /**
     * Builds four entries, each a pair of consecutive years, stepping back one year per entry:
     * entry n (0 to 3) is [Y-1-n, Y-n]. The entry that equals the current years is tinted
     * colorPrimary. Picking an entry replaces years and reloads.
     */
    private fun showPopupMenu(view: View) {
        val popupMenu = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)

        val currentYearTitle =
            arrayListOf<String>((year(Date()) - 1).toString(), year(Date()).toString())
        val twoLessYearTitle =
            arrayListOf<String>((year(Date()) - 2).toString(), (year(Date()) - 1).toString())
        val threeLessYearTitle =
            arrayListOf<String>((year(Date()) - 3).toString(), (year(Date()) - 2).toString())
        val fourLessYearTitle =
            arrayListOf<String>((year(Date()) - 4).toString(), (year(Date()) - 3).toString())

        // The items are added with ids 0 to 3, and findItem looks each one up by that id to style
        // it and attach its click handler.
        popupMenu.menuInflater.inflate(R.menu.empty_toolbar, popupMenu.menu)
        popupMenu.menu.add(0, 0, 0, currentYearTitle.joinToString(" - "))
        popupMenu.menu.findItem(0).apply {
            this.setTitleColor(
                requireContext(),
                if (years.isEqual(currentYearTitle))
                    R.color.colorPrimary
                else
                    R.color.fontColor
            )
            setOnMenuItemClickListener {
                years = currentYearTitle
                loadData()
                true
            }
        }
        popupMenu.menu.add(0, 1, 0, twoLessYearTitle.joinToString(" - "))
        popupMenu.menu.findItem(1).apply {
            this.setTitleColor(
                requireContext(),
                if (years.isEqual(twoLessYearTitle))
                    R.color.colorPrimary
                else
                    R.color.fontColor
            )
            setOnMenuItemClickListener {
                years = twoLessYearTitle
                loadData()
                true
            }
        }

        popupMenu.menu.add(0, 2, 0, threeLessYearTitle.joinToString(" - "))
        popupMenu.menu.findItem(2).apply {
            this.setTitleColor(
                requireContext(),
                if (years.isEqual(threeLessYearTitle))
                    R.color.colorPrimary
                else
                    R.color.fontColor
            )
            setOnMenuItemClickListener {
                years = threeLessYearTitle
                loadData()
                true
            }
        }

        popupMenu.menu.add(0, 3, 0, fourLessYearTitle.joinToString(" - "))
        popupMenu.menu.findItem(3).apply {
            this.setTitleColor(
                requireContext(),
                if (years.isEqual(fourLessYearTitle))
                    R.color.colorPrimary
                else
                    R.color.fontColor
            )
            setOnMenuItemClickListener {
                years = fourLessYearTitle
                loadData()
                true
            }
        }
        popupMenu.show()
    }


    private fun loadData() {
        val loadingDialog = LoadingDialog(requireContext()).apply {
            startLoadingDialog(true)
        }

        // Each call starts a new coroutine and overwrites loadJob, so onDestroyView cancels only
        // the latest load.
        loadJob = MainScope().launch(Dispatchers.Main) {
            data = ArrayList()

            val reportList = arrayListOf(
                ReportType.amountOrdersPerMonth2YearComparision,
                ReportType.amountOrders1stQuarter2YearComparision,
                ReportType.amountOrders2ndQuarter2YearComparision,
                ReportType.amountOrders3rdQuarter2YearComparision,
                ReportType.amountOrders4thQuarter2YearComparision
            )

            // One chart per report type, in list order, so the rows read monthly first and then Q1
            // to Q4.
            reportList.forEach {
                data.add(
                    ReportsController.getReportAsChartForRepLastSales(
                        it,
                        repGUID,
                        years
                    )
                )
            }

            // Adapter and layout manager are replaced on every load. If the view is already gone,
            // binding is null and nothing is attached.
            binding?.list?.apply {
                adapter = AccountReportBarChartAdapter(
                    requireContext(),
                    data
                )
                layoutManager = LinearLayoutManager(requireContext())
            }

            // A child coroutine of the load, so it runs only if the load got this far. It clears
            // the dialog and sets the title, for example "Y-1 - Y".
            launch(Dispatchers.Main) {
                loadingDialog.dismissDialog()
                (activity as? MainActivity)?.supportActionBar?.title =
                    years.joinToString(" - ")
            }
        }
        // Covers failure and cancellation, where the child that dismisses the dialog never runs. A
        // null cause means success, which has already dismissed it.
        loadJob?.invokeOnCompletion { if (it != null) loadingDialog.dismissDialog() }
    }

    /**
     * Stores repGUID before the lookup. If RepController.find returns null, the next load still
     * uses the new GUID, but the header keeps showing the previous user.
     */
    private fun setUserInfo(repGUID: String) {
        this.repGUID = repGUID
        RepController.find(repGUID)?.let { user ->
            GeneralUtils.setImageOrInitials(
                requireContext(), user.userUriImage, user.getName(),
                binding?.avatar, binding?.avatarInitials
            )
            binding?.title?.text = user.getName()
            binding?.complementaryText?.text = getString(R.string.Rep)
            // The Rep label appears only when isRep is 1. Any other value hides it without keeping
            // its space.
            binding?.complementaryText?.visibility =
                if (user.isRep == 1) View.VISIBLE else View.GONE
            binding?.subtitle?.text = user.email
        }
    }

    /**
     * Updates the header and repGUID first, so the reload requests reports for the newly picked
     * user.
     */
    override fun didSelectUser(user: Rep, userRelationType: UserRelationType) {
        this.setUserInfo(user.GUID)
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending load before the binding is cleared, and any binding access left over
        // becomes a no-op through the nullable getter.
        loadJob?.cancel()
        _binding = null
    }
}
