/*
 * Shows a searchable list of contacts in a dialog. When a contact is tapped, it finds or builds
 * that contact's relation to the given account, passes both to the surrounding pager and jumps to
 * page 2. Each search replaces the ContactAdapter with one over a new cursor and closes the
 * previous cursor, and onDestroyView closes the last one. The inAction flag blocks further taps
 * until the fragment starts or resumes again, or until the tapped contact cannot be found.
 * initViews must run before loadData and initListeners, because both use the lateinit views it
 * assigns.
 */
package net.alvedor.repcamp.ui.accounts.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.databinding.AccountRelationsContactsListFormBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactRelatedEntity
import net.alvedor.repcamp.domain.company.ContactsRel
import net.alvedor.repcamp.ui.contacts.list.adapter.ContactAdapter
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class AccountContactRelationListFrg(
    val account: Account,
    val listener: ShouldReload?,
    val dataUpdateListener: UpdatePagerData?,
    val pagerListener: FullScreenViewPagerListener?
) :
    FormDialogFragment(), SearchView.OnQueryTextListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter stays nullable, so
     * toolbar calls made after the view is gone do nothing.
     */
    private var _binding: AccountRelationsContactsListFormBinding? = null
    private val binding get() = _binding

    private lateinit var newContactTV: ConstraintLayout
    private lateinit var listView: ListView

    private lateinit var contactAdapter: ContactAdapter

    private var searchView: SearchView? = null

    /**
     * Keeps a second tap from starting another navigation while one is under way; onStart and
     * onResume clear it.
     */
    private var inAction: Boolean = false

    override fun onStart() {
        super.onStart()
        inAction = false
    }

    override fun onResume() {
        super.onResume()
        inAction = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = AccountRelationsContactsListFormBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside taps cannot close the dialog, so it can only be left through the toolbar's close
        // button.
        dialog?.setCanceledOnTouchOutside(false)
        initViews()
        (activity as AppCompatActivity).supportActionBar?.setTitle(getString(R.string.Relate_contact))
        loadData()
        initListeners()
        listView.isFastScrollEnabled = true
        listView.isScrollingCacheEnabled = true

        // Set up the search in the toolbar
        setToolbar()

    }

    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.close_icon)
        binding?.toolbar?.navigationIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )
        // Inside a pager the close button dismisses the pager through pagerListener; without one,
        // only this dialog is dismissed.
        binding?.toolbar?.setNavigationOnClickListener {
            if (pagerListener != null) {
                pagerListener.dismiss()
            } else {
                dialog?.dismiss()
            }
        }
        binding?.toolbar?.title = getString(R.string.Link_to_contact)
        binding?.toolbar?.inflateMenu(R.menu.generic_form_search_view)
        binding?.toolbar?.setTitleTextColor(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )


        val searchItem = binding?.toolbar?.menu?.findItem(R.id.search_view)
        // The safe cast leaves the query listener unattached if the menu item's action view is not
        // a SearchView.
        val searchActionView = searchItem?.actionView as? SearchView
        searchActionView?.setOnQueryTextListener(this)
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Expanding plays the reveal centered at the one-icon position; collapsing returns
                // true with no animation.
                animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }

    /**
     * Plays a 250 ms circular reveal centered on the search icon at mid-height, growing from
     * radius 0 to width when show is true and shrinking from width to 0 otherwise. The center x is
     * the toolbar width minus the overflow button width minus half the width of numberOfMenuIcon
     * action buttons, computed in integer math left to right. For example, a 1080 px toolbar with
     * a 36 px overflow and 48 px buttons and numberOfMenuIcon 1 gives 1080 - 36 - 48*1/2 = 1020.
     */
    fun animateSearchToolbar(numberOfMenuIcon: Int, show: Boolean) {

        binding?.toolbar?.let {

            val width = it.width -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2
            val createCircularReveal = ViewAnimationUtils.createCircularReveal(
                it, width, it.height / 2,
                (if (show) 0 else width).toFloat(), (if (show) width else 0).toFloat()
            )
            createCircularReveal.duration = 250.toLong()
            createCircularReveal.start()
        }
    }

    private fun initViews() {
        newContactTV = requireView().findViewById(R.id.newContact)
        listView = requireView().findViewById(R.id.contactList)
    }

    /**
     * Captures the current cursor before swapping adapters and closes it only after the ListView
     * holds the new adapter, so the list never reads a closed cursor. On the first call the
     * adapter is not initialized, so there is nothing to close.
     */
    private fun loadData(text: String? = "") {
        val oldCursor = if (::contactAdapter.isInitialized) contactAdapter.cursor else null
        val cursor = ContactController.searchContactsAsCursor(text)
        contactAdapter = ContactAdapter(requireContext(), cursor)
        listView.adapter = contactAdapter
        oldCursor?.close()
        // Reassigned on every search; the ListView shows this view whenever the new cursor has no
        // rows.
        listView.emptyView = requireView().findViewById(R.id.empty)
    }

    private fun initListeners() {
        newContactTV.setOnClickListenerWithDebounce {
            pagerListener?.goForward()
        }
        // The tapped position selects the cursor row, and its "_id" column is used to look up the
        // Contact, with a missing id passed as "". A failed lookup clears inAction so the user can
        // tap again.
        listView.setOnItemClickListener { _, _, position, _ ->
            if (!inAction) {
                inAction = true
                val cursor = contactAdapter.cursor
                cursor.moveToPosition(position)
                val currentContact =
                    ContactController.find(cursor.getString("_id") ?: "")
                if (currentContact != null) {
                    goToRelationFrg(currentContact)
                } else {
                    inAction = false
                }
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Null and empty text both become "", so clearing the search reloads with an empty query.
        loadData(if (query.isNullOrEmpty()) "" else query)
        // Returning false from both callbacks lets the SearchView also carry out its default
        // handling.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(if (newText.isNullOrEmpty()) "" else newText)
        return false
    }

    /**
     * Reuses the stored relation between this contact and account when findRelation returns one;
     * otherwise it sends a fresh ContactsRel. Customer accounts map to
     * ContactRelatedEntity.customer, and every other entityType maps to prospect. The pager then
     * receives the contact and relation and moves to page 2.
     */
    private fun goToRelationFrg(currentContact: Contact) {
        val contactRelation = ContactsRel().apply {
            this.contactGUID = currentContact.GUID
            this.relatedGUID = account.GUID
            this.relatedEntity =
                if (account.entityType == AccountType.customer) {
                    ContactRelatedEntity.customer
                } else {
                    ContactRelatedEntity.prospect
                }
        }
        val entityType =
            if (account.entityType == AccountType.customer) {
                ContactRelatedEntity.customer
            } else {
                ContactRelatedEntity.prospect
            }

        val relation =
            ContactController.findRelation(currentContact.GUID, entityType, account.GUID)

        val newRelation = relation ?: contactRelation
        val reps = AccountController.getAssignedUsersToAccount(account.GUID, false)
        val repsGUID = arrayListOf<String>()
        reps.forEach { repsGUID.add(it.GUID) }
        dataUpdateListener?.updatePagerData(currentContact, newRelation)
        pagerListener?.jumpToPage(2)
    }

    interface ShouldReload {
        fun shouldReload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The isInitialized check covers a view destroyed before loadData ever ran; closing here
        // releases the cursor of the last search.
        if (::contactAdapter.isInitialized) contactAdapter.cursor?.close()
        _binding = null
    }

    companion object {
        val TAG = "AccountContactRelationListFrg"
    }
}
