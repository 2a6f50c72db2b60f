/*
 * Shows a full-screen dialog holding a tabbed pager of QuickActionsAccountListFrg pages, one per
 * account type, all configured for the same order type and constructor options. Which tabs appear
 * depends on the logged-in user's permissions and on the order type. Toolbar search text is posted
 * on the default EventBus as SearchHelper events rather than handed to the pages directly. This
 * fragment passes itself to every page, so a page calls back through ShouldDismissPager or
 * PassAccountInterface; either call closes the dialog and is forwarded to the optional delegate or
 * selectedAccountListener.
 */
package net.alvedor.repcamp.ui.accounts.quickActions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.databinding.QuickActionsAccountsPagerFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter

import org.greenrobot.eventbus.EventBus

/**
 * Every constructor value except transition and delegate/selectedAccountListener is passed
 * unchanged to each page created in onViewCreated.
 */
class QuickActionsAccountsPagerFrg(
    val orderType: OrderType,
    val shouldGoToCatalog: Boolean = false,
    val shouldPassSelectedAccount: Boolean = false,
    val accountMasterType: AccountMasterType = AccountMasterType.main,
    val delegate: ShouldReloadCart? = null,
    val selectedAccountListener: PassAccountInterface? = null,
    private val shouldRestoreFilter: Boolean = true,
    private val loadVarious: Boolean = true,
    var shouldShowBlockedAccounts: Boolean = true,
    private val position: Int? = null,
    transition: FormDialogTransition = FormDialogTransition.fromBottom
) : FormDialogFragment(transition = transition), SearchView.OnQueryTextListener,
    ShouldDismissPager, PassAccountInterface {

    companion object {
        const val TAG = "QuickActionsAccountsListFrg"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; binding exposes it as nullable, so each
     * use is a safe call that does nothing while no view exists.
     */
    private var _binding: QuickActionsAccountsPagerFragmentBinding? = null
    private val binding get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, before the dialog is created, so DialogStyle is applied to it.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding =
            QuickActionsAccountsPagerFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager makes the pages children of this dialog, so they are removed along
        // with it.
        val adapter = PagerAdapter(childFragmentManager)
        // The customers tab is added only with customer_View permission.
        if (LoginController.sharedInstance()
                .hasPermissions(Permission.customer_View)
        ) {
            adapter.addFragment(
                QuickActionsAccountListFrg(
                    AccountType.customer,
                    orderType,
                    shouldGoToCatalog,
                    shouldPassSelectedAccount,
                    shouldRestoreFilter,
                    accountMasterType,
                    this,
                    this,
                    loadVarious,
                    shouldShowBlockedAccounts,
                    position
                ), getString(R.string.pager_customers)
            )
        }
        // Prospects need both prospect_View and a quote order; for any other order type this tab
        // is left out even with the permission.
        if (LoginController.sharedInstance()
                .hasPermissions(Permission.prospect_View) && orderType == OrderType.quote
        ) {
            adapter.addFragment(
                QuickActionsAccountListFrg(
                    AccountType.prospect,
                    orderType,
                    shouldGoToCatalog,
                    shouldPassSelectedAccount,
                    shouldRestoreFilter,
                    accountMasterType,
                    this,
                    this,
                    loadVarious,
                    shouldShowBlockedAccounts,
                    position
                ), getString(R.string.pager_prospects)
            )
        }
        // Favourites and recents are always added, so the pager has two to four tabs, ordered as
        // the addFragment calls run.
        adapter.addFragment(
            QuickActionsAccountListFrg(
                AccountType.favourites,
                orderType,
                shouldGoToCatalog,
                shouldPassSelectedAccount,
                shouldRestoreFilter,
                accountMasterType,
                this,
                this,
                loadVarious,
                shouldShowBlockedAccounts,
                position
            ), getString(R.string.pager_favourites)
        )
        adapter.addFragment(
            QuickActionsAccountListFrg(
                AccountType.recents,
                orderType,
                shouldGoToCatalog,
                shouldPassSelectedAccount,
                shouldRestoreFilter,
                accountMasterType,
                this,
                this,
                loadVarious,
                shouldShowBlockedAccounts,
                position
            ), getString(R.string.pager_recent)
        )
        binding?.viewPager?.adapter = adapter
        // Stops the parent hierarchy from saving and restoring the pager's state; a new adapter is
        // built on each onViewCreated instead.
        binding?.viewPager?.isSaveFromParentEnabled = false
        // Creates one tab per page, titled with the string given to addFragment.
        binding?.pagerBody?.setupWithViewPager(binding?.viewPager)

        setToolbar()
    }

    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener {
            // Closing by the back arrow calls neither delegate nor selectedAccountListener.
            dialog?.dismiss()
        }
        binding?.toolbar?.title = getString(R.string.Accounts)
        binding?.toolbar?.inflateMenu(R.menu.generic_form_search_view)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        val searchItem = binding?.toolbar?.menu?.findItem(R.id.search_view)
        (searchItem?.actionView as? SearchView)?.setOnQueryTextListener(this)
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Returning true lets the search view collapse; no reverse animation is run.
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                animateSearchToolbar(1, true)
                return true
            }
        })
    }

    /**
     * Runs a circular reveal on the toolbar centred at (finalRadius, half its height). With show
     * true the radius grows from 0 to finalRadius, otherwise it shrinks back. Example: width 1080,
     * overflow width 36, button width 48, one icon gives 1080 - 36 - 48 * 1 / 2 = 1020, using
     * integer division.
     */
    fun animateSearchToolbar(numberOfMenuIcon: Int, show: Boolean) {
        binding?.toolbar?.let {
            val finalRadius =
                it.width - resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) -
                        resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2

            val anim = ViewAnimationUtils.createCircularReveal(
                it,
                finalRadius,
                it.height / 2,
                if (show) 0f else finalRadius.toFloat(),
                if (show) finalRadius.toFloat() else 0f
            )
            anim.duration = 250
            anim.start()
        }
    }

    override fun onQueryTextSubmit(text: String): Boolean {
        EventBus.getDefault().post(SearchHelper(text))
        // Each query, submitted or changed, posts the same SearchHelper event; returning false
        // keeps the SearchView's default handling.
        return false
    }

    override fun onQueryTextChange(text: String): Boolean {
        EventBus.getDefault().post(SearchHelper(text))
        return false
    }

    /**
     * The dialog is dismissed first, then the position is forwarded; with no delegate the call
     * only dismisses.
     */
    override fun shouldDismiss(position: Int?) {
        dialog?.dismiss()
        delegate?.shouldReloadCart(position)
    }

    /**
     * Unlike shouldDismiss, the listener is notified before the dialog closes.
     */
    override fun accountSelected(account: Account, accountMasterType: AccountMasterType) {
        selectedAccountListener?.accountSelected(account, accountMasterType)
        dialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so later binding uses see null instead of a detached view.
        _binding = null
    }
}
