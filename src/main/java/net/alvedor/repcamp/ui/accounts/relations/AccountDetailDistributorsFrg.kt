/*
 * Lists the accounts that are children of a given distributor account and opens an account's
 * detail screen when a row is tapped. Once the view exists, it sets the toolbar title, registers
 * itself as a menu provider tied to the view lifecycle, and loads a cursor into a
 * MainEntityAdapter. Clicks read the adapter's cursor to find the account and replace this
 * fragment through MainActivity. The binding is valid only between onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.accounts.relations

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.databinding.AccountDistributorsFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.ui.accounts.detail.AccountDetailFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.genericAdapters.MainEntityAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.getString

class AccountDetailDistributorsFrg(var account: Account) : Fragment(), MenuProvider, OnItemClickEvents {

    private var _binding: AccountDistributorsFragmentBinding? = null
    /**
     * Assigned only inside the loadData coroutine. Clicks arrive through this adapter's listener,
     * so onItemClickListener reads it only after it has been assigned.
     */
    private lateinit var adapter: MainEntityAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = AccountDistributorsFragmentBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.title = getString(R.string.Accounts_of_this_distributor)

        val menuHost: MenuHost = requireActivity()
        // Passing viewLifecycleOwner with RESUMED means the menu is added while the view is
        // resumed and removed when it drops below that state or is destroyed.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        loadData()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    private fun loadData() {
        val ctx = requireContext()
        // The dialog is shown before the query starts and dismissed only after the adapter has
        // been attached.
        val loading = LoadingDialog(ctx)
        loading.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main) {
            // The query is keyed by the distributor's GUID and is launched on Dispatchers.Main.
            val cursor = AccountController.getDistributorChildCursor(account.GUID)
            adapter = MainEntityAdapter(ctx, cursor, Entity.account, true, listener = this@AccountDetailDistributorsFrg)
            // The safe calls skip attaching the adapter if the view was destroyed before the
            // coroutine ran.
            _binding?.list?.adapter = adapter
            // Dismissal is launched as a separate coroutine, so it is dispatched to the main
            // thread to run after this block rather than inline.
            MainScope().launch(Dispatchers.Main) { loading.dismissDialog() }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returning false reports that no menu item is handled here.
        return false
    }

    override fun onItemClickListener(view: View, position: Int) {
        val cursor = adapter.cursor
        // The adapter's cursor is shared across rows, so it must be moved to the tapped row before
        // reading _id.
        cursor.moveToPosition(position)
        val id = cursor.getString("_id")
        // If the id is missing or no account is found, nothing happens and navigation is skipped.
        val account = AccountController.find(id ?: "")
        account?.let {
            (activity as MainActivity).replaceFragment(AccountDetailFrg.newInstance(it.GUID), true, clearStack = false)
        }
    }
}
