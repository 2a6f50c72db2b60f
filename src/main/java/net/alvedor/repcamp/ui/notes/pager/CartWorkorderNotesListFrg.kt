/*
 * Shows the notes that alert on workorders or on orders for one related entity, and lets the user
 * switch a note's alert off. onViewCreated calls loadData, which asks the workorder or cart
 * controller (chosen by isWorkorder) for the alerting notes and binds them to the list through
 * NotesAdapter. A click on a row opens a confirmation dialog; confirming clears the matching alert
 * flag, pushes the note for sync, then reloads the list and notifies the delegate. The data list
 * is replaced on every load.
 */
package net.alvedor.repcamp.ui.notes.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.NoteController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.CartWorkorderNotesListFragmentBinding
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.notes.list.adapter.NotesAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

class CartWorkorderNotesListFrg(
    val noteRelatedEntity: NoteRelatedEntity,
    var customerGUID: String = "",
    var isWorkorder: Boolean = true,
    var delegate: ShouldReload?
) : Fragment(),OnItemClickEvents {

    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through the nullable
     * binding, so view updates are skipped while there is no view.
     */
    private var _binding: CartWorkorderNotesListFragmentBinding? = null
    private val binding get() = _binding
    //Data Variables
    var data = ArrayList<Note>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CartWorkorderNotesListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadData()
    }

    fun loadData(){
        // The whole list is swapped for a fresh query result rather than patched.
        data = if(isWorkorder)
            WorkOrderController.sharedInstance().findNotesWithWorkorderAlert(noteRelatedEntity)
        else CartController.sharedInstance().findNotesWithOrderAlert(noteRelatedEntity)


        binding?.list?.adapter = NotesAdapter(requireContext(),data,true,true,this)
        // The empty placeholder shows when the query returns no notes.
        binding?.list?.emptyView = binding?.empty
    }

    private fun removeNoteAlert(note:Note) {
        CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Hey))
            setMessage(getString(if(isWorkorder)R.string.Dou_you_want_to_stop_alerting_workorders else R.string.Dou_you_want_to_stop_alerting_orders))
            cancelButton(getString(R.string.Cancel)) {}
            negativeButton(getString(R.string.Delete)){
                // Only the flag for the current mode is set to 0, so a note that alerts on both
                // still appears in the other mode.
                if(isWorkorder) note.alertOnWorkorder = 0
                else note.alertOnOrder = 0
                // Both callback arguments are ignored, so the reload and delegate call run
                // whatever the push reports.
                SyncOnDemandController.push(NoteController.updateNote(note),SyncItem.notes,callback = {_,_->
                    loadData()
                    delegate?.shouldReload()
                })
            }
            show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onItemClickListener(view: View, position: Int) {
        // The position indexes data, which is the same list handed to the adapter by the latest
        // loadData.
        removeNoteAlert(data[position])
    }

    /**
     * Lets the parent rebuild its pages after an alert is removed.
     */
    interface ShouldReload{
        fun shouldReload()
    }
}
