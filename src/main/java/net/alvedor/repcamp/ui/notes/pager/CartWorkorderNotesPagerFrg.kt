/*
 * Full-screen dialog that splits the alerting notes for a cart or workorder into at most two
 * pages, one for account notes and one for product notes. setViewPage asks the controller chosen
 * by isWorkorder whether each entity has alerting notes, and adds a CartWorkorderNotesListFrg page
 * only for those that do. Each page calls back through shouldReload, which rebuilds the pager so
 * that a page whose last alert was removed disappears, then passes the event on to the delegate.
 * The toolbar and pages are set up in onViewCreated, once the binding exists.
 */
package net.alvedor.repcamp.ui.notes.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.CartWorkorderNotesPagerFragmentBinding
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter

class CartWorkorderNotesPagerFrg(
    var customerGUID: String = "",
    var isWorkorder: Boolean = true,
    val delegate: ShouldReloadCart? = null
) : FormDialogFragment(),CartWorkorderNotesListFrg.ShouldReload {

    private var _binding: CartWorkorderNotesPagerFragmentBinding? = null
    private val binding get() = _binding
    //Data Variables
    private var hasAccountNotes:Boolean = false
    private var hasProductNotes:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so DialogStyle applies to it.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CartWorkorderNotesPagerFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touching outside does not close the dialog; only the toolbar navigation button dismisses
        // it.
        dialog?.setCanceledOnTouchOutside(false)
        setToolbar()
        setViewPage()
    }


    fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )
        binding?.toolbar?.setNavigationOnClickListener {
            dialog?.dismiss()
        }
        binding?.toolbar?.title = (getString(R.string.Notes))
        binding?.toolbar?.setTitleTextColor(requireContext().getColor(R.color.fontColor))
    }

    private fun setViewPage(){
        if(isWorkorder){
            hasAccountNotes = WorkOrderController.sharedInstance().hasNotesWithWorkorderAlert(NoteRelatedEntity.account)
            hasProductNotes = WorkOrderController.sharedInstance().hasNotesWithWorkorderAlert(NoteRelatedEntity.product)
        }else{
            hasAccountNotes = CartController.sharedInstance().hasNotesWithOrderAlert(NoteRelatedEntity.account)
            hasProductNotes = CartController.sharedInstance().hasNotesWithOrderAlert(NoteRelatedEntity.product)
        }

        // SETUP VIEW PAGER
        val adapter = PagerAdapter(childFragmentManager)
        // Example: account alerts present and product alerts absent gives a single "Account" page
        // with the tab strip hidden; both present gives two pages with visible tabs.
        if(hasAccountNotes){
            val accountNoteFrg = CartWorkorderNotesListFrg(NoteRelatedEntity.account,customerGUID,isWorkorder,this)
            adapter.addFragment(accountNoteFrg,getString(R.string.Account))
        }
        if(hasProductNotes){
            val productNoteFrg = CartWorkorderNotesListFrg(NoteRelatedEntity.product,customerGUID,isWorkorder,this)
            adapter.addFragment(productNoteFrg,getString(R.string.Items))
        }
        binding?.viewPager?.adapter = adapter
        // Keeps the pager out of the parent's view-state save and restore, so pages are rebuilt
        // from the queries rather than restored.
        binding?.viewPager?.setSaveFromParentEnabled(false)
        binding?.tabLayout?.setupWithViewPager(binding?.viewPager)
        // With one page or none, tabs add nothing, so the strip shows only when both entity types
        // have alerting notes.
        binding?.tabLayout?.visibility = if(hasAccountNotes && hasProductNotes)View.VISIBLE else View.GONE
    }

    /**
     * A new adapter is built from fresh has-alert queries, so the page set always matches the
     * current data.
     */
    override fun shouldReload() {
        setViewPage()
        delegate?.shouldReload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object{
        val TAG = "CartWorkorderAccountNotesFrg"
    }
    interface ShouldReloadCart{
        fun shouldReload()
    }
}
