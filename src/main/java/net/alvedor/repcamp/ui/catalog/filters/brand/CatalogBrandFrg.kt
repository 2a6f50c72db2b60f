/*
 * Shows the brands from CatalogController in a searchable grid inside a dialog. Picking a brand
 * stores it in the shared catalog filter, tells the listener and closes the dialog. The deselect
 * button clears the brand in the same way. Each change to the search text calls loadData, which
 * builds a new adapter from a fresh cursor and closes the old cursor. onDestroyView closes the
 * last cursor and drops the binding, so the view is only used between onCreateView and
 * onDestroyView.
 */
package net.alvedor.repcamp.ui.catalog.filters.brand

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.widget.SearchView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.BrandsDialogFragmentBinding
import net.alvedor.repcamp.db.repositories.ManufacturerRepository
import net.alvedor.repcamp.ui.catalog.filters.brand.adapter.CatalogBrandAdapter
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment

class CatalogBrandFrg : FormDialogFragment(), SearchView.OnQueryTextListener {

    companion object {
        val TAG = "CatalogBrandFrg"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, which is why every access goes through
     * safe calls.
     */
    private var _binding: BrandsDialogFragmentBinding? = null
    private val binding get() = _binding


    /**
     * Replaced on every loadData, and its cursor must be closed before the next adapter replaces
     * it or when the view is destroyed.
     */
    lateinit var adapter: CatalogBrandAdapter

    /**
     * A null query is stored as an empty string before being passed to getBrands.
     */
    var searchText: String = ""

    /**
     * Called after a brand is chosen or cleared, and before the dialog is dismissed.
     */
    var listener: OnSelectBrand? = null

    interface OnSelectBrand {
        fun didSelectBrand()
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
        _binding = BrandsDialogFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar()
        loadData()

        binding?.brandsGridView?.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->

                val cursor = adapter.cursor

                // The grid position is used as the cursor row, so the cursor is moved there before
                // ManufacturerRepository reads the brand's values from it.
                cursor.moveToPosition(position)


                CatalogController.sharedInstance().filter.selectedBrand(
                    ManufacturerRepository.getValues(
                        cursor,
                        true
                    )
                )

                listener?.didSelectBrand()

                dialog?.dismiss()
            }

        binding?.deselectBrand?.setOnClickListener {

            CatalogController.sharedInstance().filter.selectedBrand(null)

            listener?.didSelectBrand()

            dialog?.dismiss()

        }
    }


    private fun setToolbar() {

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

        binding?.toolbar?.title = getString(R.string.Select_brand)
        binding?.toolbar?.inflateMenu(R.menu.generic_form_search_view)


        binding?.toolbar?.setTitleTextColor(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )

        val menuItem = binding?.toolbar?.menu?.findItem(R.id.search_view)
        // The safe cast means that if the menu has no SearchView, search is simply left unwired.
        val searchView = menuItem?.actionView as? SearchView

        searchView?.setOnQueryTextListener(this)

        menuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Returning true in both callbacks lets the item expand and collapse. Only expanding
            // starts the reveal animation.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })


    }

    fun animateSearchToolbar(
        numberOfMenuIcon: Int,
        show: Boolean
    ) {
        if (binding?.toolbar != null) {


            // Multiplication comes before the integer division. For example, with toolbar width
            // 1000, overflow width 100, button width 96 and one icon: 96*1/2 = 48, so the reveal
            // is centred at x = 1000-100-48 = 852.
            val width: Int = (binding?.toolbar!!.width -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2)
            val createCircularReveal = ViewAnimationUtils.createCircularReveal(
                binding?.toolbar!!,
                width,
                (binding?.toolbar!!.height / 2),
                (if (show) 0 else width).toFloat(),
                (if (show) width else 0).toFloat()
            )
            createCircularReveal.duration = 250.toLong()
            createCircularReveal.start()

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The check is needed because the adapter is lateinit.
        if (this::adapter.isInitialized) adapter.cursor?.close()
        _binding = null
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        searchText = if (query.isNullOrEmpty()) "" else query

        loadData()

        // Returning false lets the SearchView carry out its default action as well.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        searchText = if (newText.isNullOrEmpty()) "" else newText

        loadData()

        return false
    }

    private fun loadData() {

        val context: Context = requireContext()
        // The old cursor is kept so that it is closed only after the grid has been given the new
        // adapter.
        val previousCursor = if (this::adapter.isInitialized) adapter.cursor else null
        adapter = CatalogBrandAdapter(
            context,
            CatalogController.sharedInstance().getBrands(searchText)
        )
            .also {
                binding?.brandsGridView?.adapter = it
            }
        previousCursor?.close()

        // The empty view is attached only while the fragment has a view.
        if (view != null) {

            binding?.brandsGridView?.emptyView = binding?.empty

        }
    }
}
