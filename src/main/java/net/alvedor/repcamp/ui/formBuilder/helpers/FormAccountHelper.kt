/*
 * Shows a full-screen dialog in which the user picks an account and reports the pick back to a
 * form row. onCreateView inflates the view binding. onViewCreated then fills a tabbed pager with
 * one FormAccountHelperPager page for each account type that the login's permissions and the show
 * flags allow, and sets up the toolbar. Each page gets the same filter flags and this dialog as
 * its selection callback. Search text typed in the toolbar is posted on the default EventBus as a
 * SearchHelper. When a page calls selectedAccount, the listener receives the account along with
 * the row and its positions, and the dialog closes.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers

import android.animation.Animator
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
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.OnValueChangeListener
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter

import org.greenrobot.eventbus.EventBus

/**
 * The filter flags are passed unchanged into every page. row, rowPosition and sectionPosition only
 * identify where the chosen value is reported.
 */
class FormAccountHelper(var contact: Contact? = null,
                        var canDeselect: Boolean = false,
                        var selectedAccountGUID: String = "",
                        var shouldShowCustomers: Boolean = true,
                        var shouldShowProspects: Boolean = true,
                        var searchJustDistributors : Boolean = false,
                        var shouldShowCancelToDismissButton: Boolean = false,
                        var shouldShowBlockedAccounts: Boolean = true,
                        val title :String,
                        val row: FormRow,
                        private val rowPosition: Int,
                        private val sectionPosition: Int,
                        val listener: OnValueChangeListener?)
    : FormDialogFragment(FormDialogTransition.fromLeft), SearchView.OnQueryTextListener, FormAccountHelperPager.SelectedAccount{

    /**
     * This is null until onCreateView runs. Because every UI call goes through the nullable
     * binding, a call made before inflation does nothing.
     */
    private var _binding: QuickActionsAccountsPagerFragmentBinding? = null
    private val binding get() = _binding


    companion object {
        const val TAG = "FormAccountHelper"
    }

    // region Lifecycle Callbacks.
    // ============================================================================================

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment framework attaches the returned root view
        // itself.
        _binding = QuickActionsAccountsPagerFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }


    /**
     * Builds the page for one account type from the current flag values and passes this dialog as
     * the SelectedAccount callback.
     */
    private fun getPager(accountType: AccountType) : FormAccountHelperPager {
        return  FormAccountHelperPager(
            accountType,
            contact,
            canDeselect,
            selectedAccountGUID,
            shouldShowCustomers,
            shouldShowProspects ,
            searchJustDistributors,
            shouldShowCancelToDismissButton,
            shouldShowBlockedAccounts,this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child fragment manager is used because the pages are fragments nested inside this
        // dialog.
        val adapter = PagerAdapter(childFragmentManager)

        // The customers tab is added only when the permission and the flag are both true. The
        // prospects check below follows the same rule.
        if (LoginController.sharedInstance().hasPermissions(Permission.customer_View) && shouldShowCustomers) {
            adapter.addFragment(getPager(AccountType.customer), getString(R.string.pager_customers))
        }

        if (LoginController.sharedInstance().hasPermissions(Permission.prospect_View) && shouldShowProspects) {
            adapter.addFragment(getPager(AccountType.prospect), getString(R.string.pager_prospects))
        }

        // The favourites tab appears only when no contact was given and at least one of the
        // customer or prospect tabs was added. For example, with a null contact, customers hidden
        // and prospects allowed, favourites is still added. The recents check below repeats this
        // condition.
        if (contact == null && ((LoginController.sharedInstance().hasPermissions(Permission.customer_View) && shouldShowCustomers)
                    || (LoginController.sharedInstance().hasPermissions(Permission.prospect_View) && shouldShowProspects)) ) {
            adapter.addFragment(getPager(AccountType.favourites), getString(R.string.pager_favourites))
        }
        if (contact == null && ((LoginController.sharedInstance().hasPermissions(Permission.customer_View) && shouldShowCustomers)
                    || (LoginController.sharedInstance().hasPermissions(Permission.prospect_View) && shouldShowProspects)) ) {
            adapter.addFragment(getPager(AccountType.recents), getString(R.string.pager_recent))
        }
        binding?.viewPager?.adapter = adapter
        // Keeps the pager out of the parent's saved view state, so it is not restored from that
        // state.
        binding?.viewPager?.isSaveFromParentEnabled = false
        // The tab strip takes its tab titles from the adapter's fragment titles, in the order they
        // were added.
        binding?.pagerBody?.setupWithViewPager(binding?.viewPager)
        setToolbar()
    }


    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener {
            // Closing with the back arrow reports nothing to the listener.
            dialog?.dismiss()
        }
        binding?.toolbar?.title = title
        binding?.toolbar?.inflateMenu(R.menu.generic_form_search_view)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        val item: MenuItem? = binding?.toolbar?.menu?.findItem(R.id.search_view)
        // This is a safe cast. If the action view is not a SearchView, no query listener is
        // attached and typing sends no events.
        var searchView: SearchView? = item?.actionView as? SearchView
        if (searchView is SearchView) {
            searchView.setOnQueryTextListener(this)
        }
        if (item != null) {
            item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // Expanding the search item plays the reveal animation for one menu icon.
                    // Collapsing it plays no animation. Returning true lets both actions proceed.
                    animateSearchToolbar(1, true)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    return true
                }
            })
        }
    }
    // endregion

    // region Public Methods & Callbacks.
    // ============================================================================================
    fun animateSearchToolbar(numberOfMenuIcon: Int, show: Boolean) {
        if (this.binding?.toolbar != null) {
            // This gives the x coordinate of the reveal centre: the toolbar width minus the
            // overflow button's minimum width, minus half of one action button's width per icon.
            // With a 1000 px toolbar, a 100 px overflow width, a 96 px button and one icon, the
            // result is 1000 − 100 − 48 = 852.
            val width: Int = binding?.toolbar!!.width -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) -
                    (this.resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2)

            // With show true, the radius grows from 0 to width around the point (width, half the
            // height). With show false, it shrinks back to 0.
            val createCircularReveal: Animator = ViewAnimationUtils.createCircularReveal(
                binding?.toolbar!!,
                width,
                binding?.toolbar!!.height / 2,
                if (show) 0f else width.toFloat(),
                if (show) width.toFloat() else 0f
            )
            createCircularReveal.duration = 250
            createCircularReveal.start()
        }
    }
    // endregion


    // region Search View Callbacks.
    // ============================================================================================
    override fun onQueryTextSubmit(text: String): Boolean {
        // Returning false lets the SearchView still perform its default submit handling.
        val searchHelper = SearchHelper(text)
        EventBus.getDefault().post(searchHelper)
        return false
    }

    override fun onQueryTextChange(text: String): Boolean {
        // A new event is posted on every change, including an empty string when the field is
        // cleared.
        val searchHelper = SearchHelper(text)
        EventBus.getDefault().post(searchHelper)
        return false
    }
    // endregion

    override fun selectedAccount(account: Account) {
        // The row's value pairs the account with its mainName as the display text. If listener is
        // null, the dialog simply closes.
        listener?.onValueChange(row, FormRowValueObject(account, account.mainName), rowPosition, sectionPosition)
        this.dialog?.dismiss()
    }


}
