/*
 * Shows a full-screen dialog where the user picks a product for one form row. It searches
 * ProductRepository with a ProductSearchClause, lists the resulting cursor through a
 * ProductListAdapter and reports the tapped product to the listener. Every query change or submit
 * calls loadData again, which closes the previous adapter's cursor before installing a new one;
 * onDestroyView closes the last. The binding exists only between onCreateView and onDestroyView,
 * so view access goes through nullable calls.
 */
package net.alvedor.repcamp.ui.formBuilder.helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.FormBuilderContactSelectorHelperBinding
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.db.repositories.ProductSearchClause
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.OnValueChangeListener
import net.alvedor.repcamp.utils.extensions.getString

/**
 * The row and both positions are only handed back to listener.onValueChange on selection; with a
 * null listener, a found product still dismisses the dialog.
 */
class FormProductHelper(val title: String, val row: FormRow, private val rowPosition: Int, private val sectionPosition: Int, val listener: OnValueChangeListener?) : FormDialogFragment(FormDialogTransition.fromLeft), SearchView.OnQueryTextListener {
    private var _binding: FormBuilderContactSelectorHelperBinding? = null
    /**
     * Returns null once onDestroyView has run, so later calls through it do nothing instead of
     * touching a dead view.
     */
    private val binding get() = _binding
    
    private var inAction = false
    
    override fun onStart() {
        super.onStart()
        inAction = false
    }
    
    override fun onResume() {
        super.onResume()
        inAction = false
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FormBuilderContactSelectorHelperBinding.inflate(inflater, container, false)
        return binding?.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside taps no longer close the dialog, so it closes only through the navigation icon
        // or a selection.
        dialog?.setCanceledOnTouchOutside(false)
        setToolbar()
        loadData()
    }
    
    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener { dialog?.dismiss() }
        binding?.toolbar?.title = title
        binding?.toolbar?.inflateMenu(R.menu.generic_form_search_view)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        val searchIcon = binding?.toolbar?.menu?.findItem(R.id.search_view)
        (searchIcon?.actionView as? SearchView)?.setOnQueryTextListener(this)
        searchIcon?.setOnActionExpandListener(object: MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Only expanding animates; collapse returns true so the search view still
                // collapses, without animation.
                animateSearchToolbar(1, true)
                return true
            }
            
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }
    
    fun animateSearchToolbar(numberOfMenuIcon: Int, show: Boolean) {
        binding?.toolbar?.let {
            // The reveal centre is the toolbar width minus the overflow button width minus half of
            // the button width times the icon count; with width 1080, overflow 36, button 48 and
            // one icon, that is 1080 - 36 - 24 = 1020.
            val width = it.width - resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) - resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon/2
            // When showing, the radius grows from 0 to that width; when hiding, it shrinks from
            // the width to 0, always centred vertically.
            val createCircularReveal = ViewAnimationUtils.createCircularReveal(it, width, it.height/2, if (show) 0F else width.toFloat(), if (show) width.toFloat() else 0F)
                createCircularReveal.duration = 250
            createCircularReveal.start()
        }
    }
    
    /**
     * The default empty query lets onViewCreated load the initial list; the search callbacks also
     * turn null into "".
     */
    private fun loadData(query: String? = "") {
    
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
    
        MainScope().launch {
            val clause = ProductSearchClause().apply { searchText = query }
            val context = requireContext()
            val cursor = ProductRepository.searchView(clause)
            (binding?.list?.adapter as? ProductListAdapter)?.cursor?.close()
            val adapter = ProductListAdapter(context, cursor)
            binding?.list?.adapter = adapter
            // The view with id empty is shown when the cursor has no rows.
            binding?.list?.emptyView = requireView().findViewById(R.id.empty)
            
            // The inAction flag lets one tap through, so a fast second tap cannot report a value
            // twice or dismiss twice. It is cleared again in onStart and onResume, and when no
            // product is found for the tapped row.
            binding?.list?.setOnItemClickListener{ _, _, position, _ ->
                if(!inAction) {
                    inAction = true
                    val productCursor = adapter.cursor
                    // Moves the cursor of the adapter built in this call to the tapped row, so
                    // "_id" is read from that product.
                    productCursor.moveToPosition(position)
                    val controller = CatalogController.sharedInstance()
                    val product = controller.findProductByGUID(productCursor.getString("_id") ?: "")
                    if (product == null) inAction = false
                    product?.let {
                        // The reported value shows nameTranslation, or name when there is no
                        // translation.
                        listener?.onValueChange(
                            row,
                            FormRowValueObject(it, it.nameTranslation ?: it.name),
                            rowPosition,
                            sectionPosition
                        )
                        dismiss()
                    }
                }
            }
    
            // This is launched as its own coroutine on the main dispatcher, so the loading dialog
            // is dismissed after the current block has finished.
            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }
    }
    
    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(if (query.isNullOrEmpty()) "" else query)
        // Returning false leaves the SearchView's default handling in place.
        return false
    }
    
    override fun onQueryTextChange(newText: String?): Boolean {
        loadData(if (newText.isNullOrEmpty()) "" else newText)
        return false
    }
    
    override fun onDestroyView() {
        (binding?.list?.adapter as? ProductListAdapter)?.cursor?.close()
        super.onDestroyView()
        _binding = null
    }
    
    companion object {
        val TAG = FormProductHelper::class.java.simpleName
    }
}
