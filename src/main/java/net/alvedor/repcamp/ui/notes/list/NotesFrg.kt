/*
 * Shows the notes attached to one record, identified by entityGUID and noteRelatedEntity, in a
 * list, and lets the user create, edit or delete them through NotesForm and a confirmation dialog.
 * loadData is the single refresh path: it fetches the notes, rebuilds the adapter and the
 * empty-state view, and is called again after a delete sync or whenever NotesForm reports back
 * through shouldReload. The notes list is shared between the adapter and the click handlers, so a
 * list position maps straight to a Note. Every create, edit and delete control is gated by
 * permission checks that depend on which Entity the screen was opened for.
 */
package net.alvedor.repcamp.ui.notes.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.NoteController
import net.alvedor.repcamp.databinding.NotesFragmentBinding
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.ui.accounts.detail.QuickMenuCustomerAction
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.notes.form.NotesForm
import net.alvedor.repcamp.ui.notes.list.adapter.NotesAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor

/**
 * The constructor carries all of the screen's context: entity selects which permission set
 * applies, and entityGUID and noteRelatedEntity are passed both to the note query and to every
 * NotesForm opened here.
 */
class NotesFrg(
    var entity: Entity, //Entity type
    var noteRelatedEntity: NoteRelatedEntity, //item type tied to entity
    var entityGUID: String = "",
    var entityName: String = "",
    var shouldAllowCreating: Boolean = true,
    var quickAction: QuickMenuCustomerAction? = null,
    var delegate: NotesInterface?): Fragment(), MenuProvider, NotesForm.ShouldReload,
    OnItemClickEvents {

    /**
     * Backing field for the view binding; it is set in onCreateView and cleared in onDestroyView,
     * so every binding access in this class uses safe calls and does nothing once the view is
     * gone.
     */
    private var _binding: NotesFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Assigned inside loadData's coroutine and handed to the adapter, so indexes coming from item
     * clicks refer to this same list.
     */
    private lateinit var notes: ArrayList<Note>
    /**
     * Declared so a host screen can be told to refresh its detail.
     */
    interface NotesInterface {
        fun shouldReloadDetail()
    }

    /**
     * The drawer is locked from resume until stop, so it cannot be opened while notes are shown.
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
        _binding = NotesFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.Notes)
        // Tied to viewLifecycleOwner with RESUMED, so the menu is added only while the view is
        // resumed and is removed automatically when the view is torn down.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        initListeners()
        loadData()
    }
    /**
     * Because && binds tighter than ||, this reads as three (permission and entity) pairs. For
     * example, entity == Entity.prospect returns true only if prospect_Note_Create is held,
     * whatever the customer or product rights are. Any other entity always yields false.
     */
    private fun hasPermissionToCreate(): Boolean {
        return LoginController.sharedInstance().hasPermissions(Permission.customer_Note_Create)
                && this.entity == Entity.customer || LoginController.sharedInstance()
            .hasPermissions(Permission.prospect_Note_Create) && this.entity == Entity.prospect || LoginController.sharedInstance()
            .hasPermissions(Permission.product_Note_Create) && this.entity == Entity.product
    }

    /**
     * Same pairing as the create check, using the Edit permissions.
     */
    private fun hasPermissionToEdit(): Boolean {
        return LoginController.sharedInstance().hasPermissions(Permission.customer_Note_Edit)
                && this.entity == Entity.customer || LoginController.sharedInstance()
            .hasPermissions(Permission.prospect_Note_Edit) && this.entity == Entity.prospect || LoginController.sharedInstance()
            .hasPermissions(Permission.product_Note_Edit) && this.entity == Entity.product
    }

    /**
     * Same pairing as the create check, using the Delete permissions.
     */
    private fun hasPermissionToRemove(): Boolean {
        return LoginController.sharedInstance().hasPermissions(Permission.customer_Note_Delete)
                && this.entity == Entity.customer || LoginController.sharedInstance()
            .hasPermissions(Permission.prospect_Note_Delete) && this.entity == Entity.prospect || LoginController.sharedInstance()
            .hasPermissions(Permission.product_Note_Delete) && this.entity == Entity.product
    }

    fun initListeners() {
        // The new button needs both the caller's shouldAllowCreating flag and the create
        // permission; if either is missing, it is hidden.
        binding?.newBtt?.visibility = if (shouldAllowCreating && hasPermissionToCreate()) View.VISIBLE else View.GONE

        binding?.newBtt?.setOnClickListenerWithDebounce {
            // A blank Note with inEditMode false opens the form in create mode, and passing this
            // as delegate makes the form call shouldReload.
            val noteForm = NotesForm(
                entity = entity,
                noteRelatedEntity = noteRelatedEntity,
                entityGUID = this.entityGUID,
                entityName = this.entityName,
                myNote = Note(),
                inEditMode = false,
                delegate = this
            )
            noteForm.show(parentFragmentManager.beginTransaction(), NotesForm.TAG)
        }
    }

    /**
     * Inflates an empty toolbar menu, so this fragment adds no actions of its own; it only
     * switches the main menu button to act as back.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        (activity as MainActivity).setMenuButtonAsBackButton(true)
        menuInflater.inflate(R.menu.empty_toolbar, menu)
    }

    /**
     * Returning false leaves every item selection for other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    fun loadData() {
        val loadingDialog = LoadingDialog(this.requireContext())
        // The loading dialog is dismissed at the end of the coroutine, after the adapter and the
        // empty state are in place.
        loadingDialog.startLoadingDialog(true)

        MainScope().launch(Dispatchers.Main) {
            // Clears the list before the fetch, then replaces it with the result for the current
            // GUID and related entity.
            notes = arrayListOf<Note>()
            notes = NoteController.getNotes(
                relatedGUID = this@NotesFrg.entityGUID,
                relatedEntity = this@NotesFrg.noteRelatedEntity)
            // A new adapter is built on every load instead of updating the old one, so each reload
            // shows exactly what getNotes returned.
            binding?.listView?.adapter = NotesAdapter(
                requireContext(),
                notes,
                false,
                false,
                this@NotesFrg
            )
            // The empty view is attached only while the fragment has a view. The list then shows
            // it whenever the adapter has no items.
            if (view != null) {
                binding?.listView?.emptyView = binding?.emptyView
            }
            setEmptyView()
            MainScope().launch(Dispatchers.Main) {
                loadingDialog.dismissDialog()
            }
        }

    }

    private fun setEmptyView() {
        binding?.emptyImage?.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.empty_list
            )
        )
        binding?.emptyTitle?.text = getString(R.string.Oops)
        binding?.emptySubtitle?.text = getString(R.string.There_are_no_notes)
        // Uses the same rule as the new button: the empty-state "New note" action appears only if
        // creating is allowed and permitted.
        binding?.emptyButtonTitle?.visibility = if (!shouldAllowCreating || !hasPermissionToCreate()) View.GONE else View.VISIBLE
        binding?.emptyButtonTitle?.text = getString(R.string.New_note)
        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
            val noteForm = NotesForm(
                entity = entity,
                noteRelatedEntity = noteRelatedEntity,
                entityGUID = this.entityGUID,
                entityName = this.entityName,
                myNote = Note(),
                inEditMode = false,
                delegate = this
            )
            noteForm.show(parentFragmentManager.beginTransaction(), NotesForm.TAG)
        }
    }


    /**
     * A tap opens the note at that position in edit mode. Without edit permission, nothing
     * happens.
     */
    override fun onItemClickListener(view: View, position: Int) {
        if (hasPermissionToEdit()) {
            val noteForm = NotesForm(
                entity = entity,
                noteRelatedEntity = noteRelatedEntity,
                myNote = notes[position],
                entityGUID = this.entityGUID,
                entityName = this.entityName,
                inEditMode = true,
                delegate = this)
            noteForm.show(parentFragmentManager.beginTransaction(), NotesForm.TAG)
        }
    }

    override fun onItemLongClickListener(view: View, position: Int) {
        // The popup opens only if at least one of its two actions is permitted. Each item is then
        // shown or hidden on its own, so a user with delete-only rights sees just Delete.
        if (hasPermissionToEdit() || hasPermissionToRemove()) {
            val cpm = CustomPopUp(requireContext(), view, R.style.PopupMenuWithoutMarginStyle)
            cpm.menuInflater.inflate(R.menu.entity_list_popup_menu, cpm.menu)
            val editMenu = cpm.menu.findItem(R.id.edit)
            editMenu.setVisible(hasPermissionToEdit())
            editMenu.icon?.setTint(requireContext().getColor(R.color.fontColor))
            val deleteMenu = cpm.menu.findItem(R.id.delete)
            deleteMenu.setVisible(hasPermissionToRemove())
            // Delete's icon and title are tinted red to set it apart from Edit.
            deleteMenu.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
            deleteMenu.setTitleColor(requireContext(), R.color.dynamicRed)

            cpm.setOnMenuItemClickListener {
                when(it.itemId) {
                    R.id.edit -> {
                        val noteForm = NotesForm(
                            this.entity,
                            noteRelatedEntity = noteRelatedEntity,
                            entityGUID = this.entityGUID,
                            entityName = this.entityName,
                            myNote = notes[position],
                            inEditMode = true,
                            delegate = this)
                        noteForm.show(parentFragmentManager.beginTransaction(), NotesForm.TAG)
                    }
                    R.id.delete -> {
                        removeNote(notes[position])
                    }
                }
                // Returns false after both the edit and the delete branch, reporting the click as
                // not consumed.
                return@setOnMenuItemClickListener false
            }
            cpm.show()
        }
    }

    /**
     * Nothing is removed until the user confirms. Cancel does nothing.
     */
    private fun removeNote(note: Note) {
        val customAlertDialog = CustomAlertDialog(this.requireContext())
        customAlertDialog.setTitle(getString(R.string.Hey))
        customAlertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_note))
        customAlertDialog.cancelButton(getString(R.string.Cancel)) {
            //cancel
        }
        customAlertDialog.negativeButton(getString(R.string.Delete)) {
            // Removes the note through NoteController, then triggers the notes sync. The list
            // reloads only in the sync callback, so the refreshed list reflects the result of the
            // sync.
            NoteController.removeNote(note)
            SyncOnDemandController.remove(SyncItem.notes) {
                loadData()
            }
        }
        customAlertDialog.show()
    }

    /**
     * The note argument is ignored; any save from the form causes a full reload from
     * NoteController.
     */
    override fun shouldReload(note: Note) {
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means the fragment does not keep the destroyed view hierarchy
        // alive.
        _binding = null
    }
}
