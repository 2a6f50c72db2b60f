/*
 * Lets the user choose which types apply to the current bulletin, as one page of the sending
 * pager. When the view is created, it loads the bulletin and every Aux with area 'bulletin' and
 * section 'type', and marks a type selected when the bulletin already holds a type with the same
 * code. The adapter is given the same list it edits, so the Done handler reads the checkbox states
 * from it. Done replaces the bulletin's stored types with the ticked ones. It then saves the
 * default technician signature and jumps to page 3 if one exists, or moves to the next page
 * otherwise.
 */
package net.alvedor.repcamp.ui.workOrder.close.closePager

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import java.util.UUID
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.WorkOrderClosingSendTypesFragmentBinding
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener

class WorkOrderSendTypeFrg(val listener: FullScreenViewPagerListener? = null) : DialogFragment() {

    private var _binding : WorkOrderClosingSendTypesFragmentBinding? = null
    /**
     * Null after onDestroyView, so every view access goes through safe calls.
     */
    private val binding : WorkOrderClosingSendTypesFragmentBinding? get() = _binding

    /**
     * Assigned in onViewCreated, and the Done handler that reads it can only run after that.
     */
    lateinit var bulletin: WorkOrder
    private var bulletinTypes = ArrayList<WorkOrderTypeListObject>()
    lateinit var adapter: WorkOrderSendTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = WorkOrderClosingSendTypesFragmentBinding.inflate(inflater,container,false)
        return this.binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        changeStatusBarColor()
        setToolbar()

        // Throws if the controller has no current bulletin.
        this.bulletin = WorkOrderController.sharedInstance().getCurrentBulletinComplete(true)!!
        // Cleared so a recreated view does not add the types twice.
        bulletinTypes = arrayListOf()
        val types = WorkOrderController.sharedInstance().getAuxs(arrayOf(Clause("AND","area='bulletin'"),Clause("AND","section='type'")), false)
        types.forEach { type ->
            val selected = this.bulletin.types.any { it.code == type.code }
            bulletinTypes.add(WorkOrderTypeListObject(selected, type))
        }

        // If no types were loaded, show a placeholder type marked as not selected
        if(bulletinTypes.isEmpty()){
            val type = Aux()
            type.description = getString(R.string.No_type)
            bulletinTypes.add(WorkOrderTypeListObject(false, type))
        }

        // Set adapter
        adapter = WorkOrderSendTypeAdapter(requireContext(),bulletinTypes)
        this.binding?.list?.adapter = adapter
    }

    private fun setToolbar(){
        // Set toolbar
        this.binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        this.binding?.toolbar?.navigationIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )
        this.binding?.toolbar?.setNavigationOnClickListener {
            this.listener?.goBack()
        }

        this.binding?.toolbar?.title = getString(R.string.Select_types)
        this.binding?.toolbar?.setTitleTextColor(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )

        // Inflate toolbar menu
        this.binding?.toolbar?.inflateMenu(R.menu.ok_toolbar)
        val doneMenuItem = this.binding?.toolbar?.menu?.findItem(R.id.done_btt)
        doneMenuItem?.icon?.setTint(requireContext().getColor(R.color.fontColor))
        this.binding?.toolbar?.setOnMenuItemClickListener {
            if(it?.itemId == R.id.done_btt){

                // The saved types are replaced rather than merged. With three rows and two ticked,
                // all old types are removed and two are added.
                WorkOrderController.sharedInstance().removeAllTypesFromBulletin(this.bulletin.id)

                adapter.types.forEach { type ->
                    if(type.isSelected){
                        // Each saved type gets a fresh random UUID, so its id does not carry over
                        // from earlier saves.
                        WorkOrderController.sharedInstance().addBulletinType(
                            UUID.randomUUID().toString(),
                            this.bulletin.id,
                            this.bulletin.GUID,
                            type.aux.code,
                            type.aux.description
                        )
                    }
                }

                val defaultSignature = WorkOrderController.sharedInstance().getDefaultTechSignature()
                // Default signature exists, we can create a signature object for this bulletin
                if(defaultSignature != null) {
                    // Decodes the stored default signature file and saves it for this bulletin
                    // before leaving the page.
                    WorkOrderController.sharedInstance().saveSignature(BitmapFactory.decodeFile(defaultSignature.absolutePath), true)
                    // Goes to page 3 instead of the next page, so the pager pages in between are
                    // passed over.
                    this.listener?.jumpToPage(3)
                } else {
                    this.listener?.goForward()
                }
            }
            // Returns true for any menu item, so every click counts as handled.
            return@setOnMenuItemClickListener true
        }
    }

    private fun changeStatusBarColor(){
        this.dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        this.dialog?.window?.statusBarColor = resources.getColor(R.color.tertiaryBackgroundColor, requireContext().theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment does not keep its destroyed views.
        this._binding = null
    }
}
