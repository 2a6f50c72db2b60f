/*
 * Lists the report pages for one account and opens a bar-chart or three-column-list screen for the
 * tapped page. After the view is created, the menu is attached and loadData fills the list with
 * the controller's customer reports behind a loading dialog. The sync menu item fetches the
 * account's delivery-note lines on demand and then reloads the list.
 */
package net.alvedor.repcamp.ui.accounts.reports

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
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.ReportsController
import net.alvedor.repcamp.api.services.onDemand.SyncOnDemandControllerSalesDocumentLines
import net.alvedor.repcamp.databinding.AccountReportTypesListFragmentBinding
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.ReportPage
import net.alvedor.repcamp.domain.company.ReportPageType
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

class AccountReportListFrg(var account: Account) : Fragment(), MenuProvider,
    AccountReportListClickListener {

    /**
     * Holds the view binding only between onCreateView and onDestroyView. Because binding is
     * nullable, callbacks that arrive later see null instead of a destroyed view.
     */
    private var _binding: AccountReportTypesListFragmentBinding? = null
    private val binding get() = _binding

    /**
     * The drawer stays locked from resume until onStop unlocks it, not just until pause.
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
        // Inflate the layout for this fragment
        // ViewBinding
        _binding = AccountReportTypesListFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    /**
     * The menu is tied to the view lifecycle and shown only while RESUMED, so it goes away with
     * the view. The list is loaded once for each created view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set Title of top bar
        (activity as MainActivity).supportActionBar?.title = getString(R.string.Account_reports)

        // Add the menu
        requireActivity().addMenuProvider(
            this, viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )

        // Load data
        loadData()
    }

    /**
     * Turns the activity's menu button into a back button before inflating the sync menu.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(shouldShowBackButton = true)
        menuInflater.inflate(R.menu.account_reports_list_menu, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.synch -> {
                val loadingDialog = LoadingDialog(requireContext())
                loadingDialog.startLoadingDialog(true)

                // When the fetch finishes, the callback dismisses the dialog. It reloads only if
                // the fragment is still added, because loadData calls requireContext, which throws
                // when the fragment is detached.
                SyncOnDemandControllerSalesDocumentLines.get(
                    accountGUID = account.GUID,
                    documentType = SalesDocumentType.deliveryNote,
                ) {
                    loadingDialog.dismissDialog()
                    if (isAdded) loadData()
                }
                // Returning true marks the sync item as handled; any other item returns false.
                return true
            }

            else -> return false
        }
    }

    /**
     * Shows a loading dialog, then on the main thread sets a new adapter over the controller's
     * customer reports, with this fragment as click listener. If the binding or its list view is
     * null, nothing is set, but a second coroutine still dismisses the dialog.
     */
    fun loadData() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main) {
            binding?.let {
                it.list?.let { list ->
                    list.adapter = AccountReportListAdapter(
                        requireContext(),
                        ReportsController.getCustomerReports(),
                        this@AccountReportListFrg
                    )
                    list.layoutManager = LinearLayoutManager(requireContext())
                }
            }
            MainScope().launch(Dispatchers.Main) {
                loadingDialog.dismissDialog()
            }
        }
    }

    /**
     * Only the barChart and threeColumnList page types open a screen, each added to the back
     * stack. A page of any other type does nothing.
     */
    override fun onItemClick(reportPage: ReportPage) {
        if (reportPage.pageType == ReportPageType.barChart) {
            (activity as MainActivity).replaceFragment(
                fragment = AccountReportBarChartFrg(account, reportPage),
                addToBackStack = true
            )
        } else if (reportPage.pageType == ReportPageType.threeColumnList) {
            (activity as MainActivity).replaceFragment(
                fragment = AccountReportThreeColumnListFrg(account, reportPage),
                addToBackStack = true
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After the binding is cleared, binding returns null, so the destroyed view hierarchy is
        // no longer held.
        _binding = null
    }
}
