/*
 * A dialog fragment that lets the user pick a contact for a form row and returns it to a listener.
 * The list is a cursor from a contact search, or from the given account's contacts when an account
 * is set. Each change of the toolbar search text reloads the cursor, and the previous cursor is
 * closed first. A tap reads the row's _id, looks the contact up and passes it with its name to the
 * listener, then dismisses. The inAction flag stops a second tap from starting another lookup
 * until onStart or onResume clears it.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView

import com.google.android.material.appbar.MaterialToolbar

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.databinding.FormBuilderContactSelectorHelperBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.OnValueChangeListener
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserCursorAdapter
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserType
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.getString

/**
 * A null account switches loading from the general contact search to that account's contacts.
 * rowPosition and sectionPosition are only handed back to the listener unchanged.
 */
class FormContactHelper(
    val title: String,
    val account: Account? = null,
    val row: FormRow,
    private val rowPosition: Int,
    private val sectionPosition: Int,
    val listener: OnValueChangeListener?
) : FormDialogFragment(FormDialogTransition.fromLeft), SearchView.OnQueryTextListener, OnItemClickEvents {

    private var adapter: ContactUserCursorAdapter? = null
    private var _binding: FormBuilderContactSelectorHelperBinding? = null
    /**
     * Every use goes through this nullable getter with safe calls, so work that finishes after
     * onDestroyView does nothing instead of crashing.
     */
    private val binding get() = _binding
    /**
     * Set by the first tap and left set, whether or not a contact is found, until the fragment
     * starts or resumes again.
     */
    private var inAction = false

    override fun onStart() {
        super.onStart()
        inAction = false
    }

    override fun onResume() {
        super.onResume()
        inAction = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = FormBuilderContactSelectorHelperBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With outside touches ignored, the dialog closes only through the navigation icon or a
        // successful selection.
        dialog?.setCanceledOnTouchOutside(false)
        setToolbar()

        loadData()
    }

    private fun setToolbar(){

        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(getResources().getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener(View.OnClickListener { dialog?.dismiss() })
        binding?.toolbar?.title = title
        binding?.toolbar?.inflateMenu(R.menu.generic_form_search_view)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))

        val searchItem = binding?.toolbar?.menu?.findItem(R.id.search_view)
        val searchView = searchItem?.actionView as? SearchView
        searchView?.setOnQueryTextListener(this)

        // Expanding plays the reveal for one menu icon. Collapsing returns true with no animation
        // so the collapse still goes ahead.
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                animateSearchToolbar(1, true)
                return true
            }
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {

                return true
            }
        })
    }

    // Circular reveal of the toolbar, centred next to the menu icons
    fun animateSearchToolbar(numberOfMenuIcon: Int, show: Boolean) {
        val toolbar: MaterialToolbar? = binding?.toolbar
        if (toolbar != null) {
            // Multiplication and division bind before subtraction, so this is toolbar width minus
            // the overflow width minus half of (action width × icons), in integer maths. For
            // example, 1080 − 36 − (48 × 1 / 2) = 1020.
            val width: Int = toolbar.width -
                    getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) -
                    getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2
            // The circle is centred at that x and half the toolbar height. When showing it grows
            // from radius 0 to the computed x, and when hiding it shrinks from that x to 0.
            val createCircularReveal = ViewAnimationUtils.createCircularReveal(toolbar,
                width,
                toolbar.height / 2,
                (if (show) 0.0f else width.toFloat()),
                (if (show) width.toFloat() else 0.0f)
            )
            createCircularReveal.duration = 250
            createCircularReveal.start()
        }
    }

    private fun loadData(query: String = ""){

        val loader = LoadingDialog(requireContext())
        loader.startLoadingDialog(true)

        // MainScope runs on the main dispatcher, so the controller calls and the adapter swap run
        // on the UI thread.
        MainScope().launch {

            val cursor = if(account == null) ContactController.searchContactsAsCursor(query) else
                AccountController.getAccountContacts(query, account.GUID, account.entityType)

            // The old cursor is closed before the new adapter replaces it, so repeated searches do
            // not leave cursors open.
            adapter?.cursor?.close()
            adapter = ContactUserCursorAdapter(
                requireContext(),
                cursor,
                ContactUserType.contact,
                account != null,
                this@FormContactHelper)

            binding?.list?.adapter = adapter
            binding?.list?.emptyView = binding?.empty

            // Dismissal is queued as a separate main-thread task after the list and its empty view
            // are set.
            MainScope().launch {
                loader.dismissDialog()
            }

        }
    }


    override fun onItemClickListener(view: View, position: Int) {
        if(!inAction) {
            inAction = true
            val cursor = adapter?.cursor
            cursor?.moveToPosition(position)
            // If there is no cursor, an empty id is passed to find. A null result reports nothing
            // and leaves the dialog open.
            val itemID = cursor?.getString("_id") ?: ""

            val contact = ContactController.find(itemID, true)
            contact?.let {
                listener?.onValueChange(row, FormRowValueObject(it, it.getName()), rowPosition, sectionPosition)
                dismiss()
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // A null or empty query becomes "", which still triggers a reload. Returning false leaves
        // the SearchView's default handling in place.
        loadData(if (query.isNullOrEmpty()) "" else query!!)
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each text change opens a new loading dialog and starts a new load.
        loadData(if (newText.isNullOrEmpty()) "" else newText!!)
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // This runs after the binding is cleared and closes whatever cursor the last load left on
        // the adapter.
        adapter?.cursor?.close()
    }

    companion object{
        /**
         * The simple class name, usable as a fragment tag.
         */
        val TAG = FormContactHelper::class.java.simpleName
    }
}
