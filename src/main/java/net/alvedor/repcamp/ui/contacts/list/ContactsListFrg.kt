/*
 * Shows a searchable list of contacts from a database cursor, with taps opening a contact's detail
 * and long presses offering email or call shortcuts. onViewCreated calls loadData, which swaps in
 * a new ContactAdapter over ContactController.searchContactsAsCursor and closes the previous
 * cursor; each change of the search query runs loadData again with the new text. The view is
 * rebuilt by detaching and re-attaching the fragment, either when a ShouldReloadViewEvent arrives
 * over EventBus (subscribed only between onStart and onStop) or when ContactForm calls back. The
 * inAction flag keeps a burst of taps from opening more than one detail screen.
 */
package net.alvedor.repcamp.ui.contacts.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ShouldReloadViewEvent
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.databinding.ContactsListFragmentBinding
import net.alvedor.repcamp.domain.company.AroundMeLimitedToEntity
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.aroundMe.map.AroundMeFrg
import net.alvedor.repcamp.ui.contacts.detail.ContactDetailFrg
import net.alvedor.repcamp.ui.contacts.form.ContactForm
import net.alvedor.repcamp.ui.contacts.list.adapter.ContactAdapter
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDrawable
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Suppress("PrivatePropertyName")
class ContactsListFrg: Fragment(), MenuProvider, SearchView.OnQueryTextListener, ContactForm.ShouldReload {

	/**
	 * Set in onCreateView and cleared in onDestroyView; all view access goes through the nullable
	 * getter, so calls after the view is gone do nothing.
	 */
	private var _binding: ContactsListFragmentBinding? = null
	private val binding get() = _binding
	private lateinit var contactAdapter: ContactAdapter
	/**
	 * Set on an item tap and cleared after navigation, on a failed lookup, and in onStart and
	 * onResume, so a tap is never blocked for good.
	 */
	private var inAction = false
	private lateinit var searchView: SearchView

	override fun onStart() {
		super.onStart()
		inAction = false
		EventBus.getDefault().register(this);
	}

	override fun onResume() {
		super.onResume()
		inAction = false
	}

	override fun onStop() {
		EventBus.getDefault().unregister(this)
		super.onStop()
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		_binding = ContactsListFragmentBinding.inflate(inflater, container, false)
		return binding?.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		(requireActivity() as AppCompatActivity).supportActionBar?.title = getString(R.string.contacts_title)

		loadData()
		binding?.list?.isFastScrollEnabled = true
		binding?.list?.isScrollingCacheEnabled = true
		// Bound to the view lifecycle with RESUMED, so the menu items appear only while the
		// fragment is resumed and are removed when its view is destroyed.
		requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

		initListeners()
	}

	override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
		menuInflater.inflate(R.menu.contacts_navigation_menu, menu)

		val searchItem = menu.findItem(R.id.contactsSearchView)
		searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

		searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
			override fun onMenuItemActionExpand(item: MenuItem): Boolean {
				(requireActivity() as MainActivity).animateSearchToolbar(1, true)
                return true
			}
			override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
			}
		})

		// Show map
		menu.add(0, 0, 0, getString(R.string.Around_Me))
        // The map entry is found by id 0, the id it was added with, so it relies on the inflated
        // menu having no item with id 0.
        menu.findItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
		menu.findItem(0).icon = getDrawable(R.drawable.street_view_icon)
		menu.findItem(0).icon?.setTint(requireContext().getColor(R.color.fontColor))

		menu.findItem(0).setOnMenuItemClickListener {
			(requireActivity() as MainActivity).replaceFragment(AroundMeFrg(AroundMeLimitedToEntity.contacts), true)
			true
		}
	}
	/**
	 * Returns false because no selection is handled here; the map item has its own click listener
	 * and search works through its action view.
	 */
	override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

	private fun showPopupMenu(v: View, contact: Contact) {
		val popup = CustomPopUp(requireContext(), v, R.style.PopupMenuWithStartMarginStyle)
		val inflater: MenuInflater = popup.menuInflater
		inflater.inflate(R.menu.entity_contacts_popup_menu, popup.menu)
		var menuItem = popup.menu.findItem(R.id.email)
		// The email item shows only when the first entry of the email collection is non-null and
		// non-empty, and that entry becomes its title; the phone item below follows the same rule.
		menuItem.isVisible = !contact.getFirstAvailableEmail().firstOrNull().isNullOrEmpty()
		menuItem.title = contact.getFirstAvailableEmail().firstOrNull()
		menuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
		menuItem = popup.menu.findItem(R.id.phone)
		menuItem.isVisible = !contact.getFirstAvailableTelephone().firstOrNull().isNullOrEmpty()
		menuItem.title = contact.getFirstAvailableTelephone().firstOrNull()
		menuItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
		popup.setOnMenuItemClickListener { item ->
			when (item.itemId) {
				R.id.email -> {
					GeneralUtils.sendEmail(requireContext(), contact.getFirstAvailableEmail())
				}
				R.id.phone -> {
					GeneralUtils.callPhone(requireContext(), contact.getFirstAvailableTelephone())
				}
			}
			false
		}
		popup.show()
	}

	override fun onQueryTextSubmit(query: String?): Boolean {
		// A null query becomes "", which also picks the "no contacts" empty view rather than the
		// search one in setEmptyView.
		loadData(if(query.isNullOrEmpty()) "" else query)
        return false
    }
	override fun onQueryTextChange(query: String?): Boolean {
		loadData(if(query.isNullOrEmpty()) "" else query)
        return false
    }

	private fun loadData(text: String = "") {
		val loadingDialog = LoadingDialog(requireContext())
		loadingDialog.startLoadingDialog(true)

		// MainScope runs this block on the main thread, including the cursor query.
		MainScope().launch {
			// The old cursor is captured before the adapter is replaced and closed only after the
			// list has the new adapter, so the list never points at a closed cursor; on the first
			// load the adapter is uninitialised and nothing is closed.
			val oldCursor = if (::contactAdapter.isInitialized) contactAdapter.cursor else null
			contactAdapter = ContactAdapter(requireContext(), ContactController.searchContactsAsCursor(text))
			binding?.list?.adapter = contactAdapter
			oldCursor?.close()
			// emptyView is attached only while the fragment still has a view.
			if(view != null)
				binding?.list?.emptyView = binding?.emptyView
			setEmptyView(text)
			// Dismissal is launched as a separate coroutine, so it runs after the current block
			// has finished.
			MainScope().launch {
				loadingDialog.dismissDialog()
			}
		}
	}

	private fun setEmptyView(text: String = "") {
		// An empty search text means the list itself is empty, so the prompt offers a new contact
		// (shown only with create permission); otherwise it offers to clear the search.
		if(text.isEmpty()) {
			binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list))
			binding?.emptyTitle?.text = getString(R.string.There_are_no_contacts)
			binding?.emptySubtitle?.text = getString(R.string.The_list_of_contacts_appears_to_be_empty)
			binding?.emptyButtonTitle?.text = getString(R.string.New_contact)
			binding?.emptyButtonTitle?.visibility =
				if(!LoginController.sharedInstance().hasPermissions(Permission.contact_Create)) View.GONE else View.VISIBLE
			binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
				ContactForm(Contact(), false, this).show(parentFragmentManager.beginTransaction(), ContactForm.TAG)
			}
		}
		else {
			binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list_search))
			binding?.emptyTitle?.text = getString(R.string.Oops)
			binding?.emptySubtitle?.text = getString(R.string.There_are_no_contacts_matching_your_search_criteria)
			binding?.emptyButtonTitle?.text = getString(R.string.Clear_search)
			binding?.emptyButtonTitle?.visibility = View.VISIBLE
			// Collapsing the toolbar's action view closes the search field.
			binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
				(requireActivity() as MainActivity).binding.appBarMain.toolbar.collapseActionView()
			}
		}
	}

	private fun initListeners() {
		binding?.list?.setOnItemClickListener { _, _, position, _ ->
			if (!inAction) {
				inAction = true
				// The cursor is moved to the tapped row before "_id" is read; a missing id is
				// looked up as "", and if no contact is found inAction is reset so later taps
				// still work.
				contactAdapter.cursor.moveToPosition(position)

				ContactController.find(contactAdapter.cursor.getString("_id")
					?: "")?.let { goToDetail(it) } ?: run{ inAction = false }
			}
		}
		binding?.list?.setOnItemLongClickListener { parent: AdapterView<*>?, clickedView: View, position: Int, id: Long ->
			contactAdapter.cursor.moveToPosition(position)
			val contact = ContactController.find(contactAdapter.cursor.getString("_id") ?: "")
			if(contact != null) {
				showPopupMenu(clickedView, contact)
				// The popup is shown for any contact that is found, but the long press is reported
				// as consumed only when the contact has an email or a phone; for example, a
				// contact with neither returns false.
				return@setOnItemLongClickListener !(contact.getFirstAvailableEmail().firstOrNull().isNullOrEmpty() && contact.getFirstAvailableTelephone().firstOrNull().isNullOrEmpty())
			}
			else
				return@setOnItemLongClickListener false
		}

		// The new-contact button is hidden for users without the contact_Create permission.
		binding?.newBtt?.visibility =
			if(!LoginController.sharedInstance().hasPermissions(Permission.contact_Create)) View.GONE else View.VISIBLE
		binding?.newBtt?.setOnClickListenerWithDebounce {
			ContactForm(Contact(), false, this).show(parentFragmentManager.beginTransaction(), ContactForm.TAG)
		}
		binding?.list?.setOnScrollListener(object : AbsListView.OnScrollListener {
			override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
				// The floating button hides while the list scrolls and shows again once scrolling
				// is idle.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					binding?.newBtt?.show(true)
				else
					binding?.newBtt?.hide(true)
			}
			override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
		})
	}

	private fun goToDetail(currentContact: Contact) {
		(requireActivity() as MainActivity).replaceFragment(ContactDetailFrg(currentContact), true)
		// Cleared only after the detail fragment has been requested, so taps made in between are
		// ignored.
		inAction = false
	}

	private fun shouldReload() {
		// Detaching and re-attaching in two separate commits destroys and recreates the view, so
		// onCreateView and onViewCreated run again and reload the list.
		parentFragmentManager.beginTransaction().detach(this).commit()
		parentFragmentManager.beginTransaction().attach(this).commit()
	}

	@Subscribe
	fun onEvent(event: ShouldReloadViewEvent) {
		// Events whose reload flag is false are ignored.
		if(event.reload) shouldReload()
	}

	/**
	 * Called back by ContactForm; it rebuilds the list the same way and then opens the detail of
	 * the given contact when one is passed.
	 */
	override fun shouldReload(contact: Contact?) {
		parentFragmentManager.beginTransaction().detach(this).commit()
		parentFragmentManager.beginTransaction().attach(this).commit()
		if(contact != null)
			(requireActivity() as MainActivity).replaceFragment(ContactDetailFrg(contact), true)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Releases the binding so nothing holds the destroyed view.
		_binding = null
	}
}
