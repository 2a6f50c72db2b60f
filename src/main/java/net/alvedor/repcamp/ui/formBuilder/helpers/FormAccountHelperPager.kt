/*
 * Shows a searchable list of accounts and passes the tapped account to an optional listener. When
 * the view is created, the fragment builds a search clause from the constructor flags, sets up the
 * item click and runs a first load with an empty query. Later loads come from SearchHelper events
 * received over EventBus while the fragment is started. If a contact is set, each load fetches
 * related accounts of the given type; otherwise it runs a clause-based search. It then swaps in a
 * fresh adapter and closes the cursor of the adapter it replaced.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.AccountSearchClause
import net.alvedor.repcamp.databinding.FormBuilderAccountSelectorHelperPagerBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.ui.accounts.quickActions.adapter.QuickACtionsAccountAdapter
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.SearchHelper
import net.alvedor.repcamp.utils.extensions.getString
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FormAccountHelperPager(val accountType: AccountType,
                             var contact: Contact? = null,
                             var canDeselect: Boolean = false,
                             var selectedAccountGUID: String = "",
                             var shouldShowCustomers: Boolean = true,
                             var shouldShowProspects: Boolean = true,
                             var searchJustDistributors: Boolean = false,
                             var shouldShowCancelToDismissButton: Boolean = false,
                             var shouldShowBlockedAccounts: Boolean = true,
                             val listener: SelectedAccount? = null
) : Fragment() {
    private var _binding: FormBuilderAccountSelectorHelperPagerBinding? = null
    /**
     * Returns null after onDestroyView, so every use goes through safe calls and skips list work
     * once the view is gone.
     */
    private val binding get() = _binding

    private lateinit var adapter: QuickACtionsAccountAdapter
    /**
     * Set by the first tap and cleared only in onStart, so later taps cannot call the listener
     * again until the fragment restarts.
     */
    private var inAction: Boolean = false
    private var accountSearchClause: AccountSearchClause = AccountSearchClause()

    interface SelectedAccount {
        fun selectedAccount(account: Account)
    }


    override fun onStart() {
        super.onStart()
        // Pairs with the unregister in onStop, so search events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this)
        inAction  = false
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FormBuilderAccountSelectorHelperPagerBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setAccountSearchClause()

        binding?.accountList?.setOnItemClickListener { _, _, position, _ ->

            if (!inAction) {
                inAction = true
                // Moves the shared cursor to the tapped row so the following _id read belongs to
                // that row. If find returns null, the handler returns early and inAction stays
                // true.
                adapter.cursor.moveToPosition(position)
                val account: Account = AccountController.find(adapter.cursor.getString("_id") ?: "")
                        ?: return@setOnItemClickListener
                listener?.selectedAccount(account)

            }

        }

        loadData()
    }

    private fun setAccountSearchClause() {

        // Rebuilt from a fresh clause so every call reflects the current flags rather than values
        // left from an earlier call.
        accountSearchClause  = AccountSearchClause()
        accountSearchClause.searchText = "*"
        accountSearchClause.various = 0

        accountSearchClause.status = if (shouldShowBlockedAccounts) 2 else 1


        // Only the distributor restriction turns on the advanced filter, together with
        // advIsDistributor.
        if (this.searchJustDistributors) {

            accountSearchClause.advancedFilterQuery = true
            accountSearchClause.advIsDistributor = 1
        }



    }

    private fun loadData(query: String = "") {

        val customLoadingDialog = LoadingDialog(requireContext())
        customLoadingDialog.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main) {

            // Replaces the searchText set in setAccountSearchClause. The contact branch below does
            // not use the clause, the query or the customer and prospect flags.
            accountSearchClause.searchText = query
            val cursor: Cursor? = if (contact != null) {

             // load just contact related accounts

                AccountController.getRelatedAccountsCursor(contact!!.GUID, arrayOf(accountType.intValue.toString()))

            } else {

               AccountController.searchItems(accountSearchClause, this@FormAccountHelperPager.accountType, shouldShowCustomers, shouldShowProspects)
            }

            // The old cursor is captured before the adapter is replaced and closed only after the
            // list holds the new adapter. For example, a second search swaps cursor A for B and
            // then closes A.
            val previousCursor: Cursor? = if (::adapter.isInitialized) adapter.cursor else null
            adapter = QuickACtionsAccountAdapter(requireContext(), cursor)
            binding?.accountList?.adapter = adapter
            previousCursor?.close()
            binding?.accountList?.emptyView = requireView().findViewById(R.id.empty)

            // Dismissal is launched as a separate main-thread coroutine, so it starts only after
            // this block has finished.
            MainScope().launch {
                customLoadingDialog.dismissDialog()
            }

        }
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryEvent(query: SearchHelper) {
        loadData(query.query)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
