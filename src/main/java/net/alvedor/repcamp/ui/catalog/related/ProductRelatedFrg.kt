/*
 * Dialog that lists products linked to one product: its grouped and related items, or its
 * presentations, as chosen by the type given. Once the view exists, it blocks dismissal by
 * touching outside and sets up the toolbar and list click. It then fills a local list from the
 * catalog controller and binds it to an adapter. Tapping a row closes the dialog and passes that
 * product to the optional delegate.
 */
package net.alvedor.repcamp.ui.catalog.related

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.ProductRelatedFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.catalog.related.adapter.ProductRelatedAdapter
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * The account may be null and is handed unchanged to the row adapter.
 */
class ProductRelatedFrg(
    var product: Product,
    var account: Account?,
    var type: ProductRelatedType = ProductRelatedType.related,
    var shouldShowProdDetail: Boolean = false,
    val delegate: ProductRelatedDelegate? = null
) : FormDialogFragment() {

    /**
     * Receives the tapped product, called just after the dialog is dismissed.
     */
    interface ProductRelatedDelegate {
        fun didSelectProduct(product: Product)
    }

    /**
     * Set when the view is inflated; every use goes through safe calls, so work is skipped when no
     * view exists.
     */
    private var _binding: ProductRelatedFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Backing list for the adapter; click positions index into it, so its order is the display
     * order.
     */
    private val data = ArrayList<Product>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ProductRelatedFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        initViews(view)
        // Runs after initViews, so the click listener is already in place when the adapter is
        // attached.
        loadData()
    }

    private fun initViews(view: View) {
        // listview
        binding?.listView?.setOnItemClickListener { _, _, i, _ ->
            dialog?.dismiss()
            // The position comes from the adapter built over data, so it maps straight to the
            // tapped product.
            delegate?.didSelectProduct(data[i])
        }

        // toolbar
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.close_icon)
        // Tints the close icon with the theme's font color, matching the title color set below.
        toolbar.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        toolbar.setNavigationOnClickListener { dialog?.dismiss() }

        // setTitle
        toolbar.title = setTitle()

        // title color
        toolbar.setTitleTextColor(requireContext().getColor(R.color.fontColor))
    }

    private fun setTitle(): String {
        return when(type) {
            // The related type loads both grouped and related products, so its title names both.
            ProductRelatedType.related -> getString(R.string.Grouped_items).separateTextBy(getString(R.string.Relateds), " & ")
            ProductRelatedType.presentation -> getString(R.string.Product_Presentations)
        }
    }

    private fun loadData() {
        if (type == ProductRelatedType.related) {
            // Grouped products are added first and related ones after; a user setting decides
            // whether the parent item is left out of the group.
            val _filteredGroupedProds = CatalogController.sharedInstance().getGroupedProducts(product.groupingCode, excludeParent = UserSettings.catalogShouldHideParentItem())

            if (_filteredGroupedProds.isNotEmpty()) {
                data.addAll(_filteredGroupedProds)
            }

            val _filteredRelatedProds = CatalogController.sharedInstance().getRelatedProducts(product.productGUID)
            if (_filteredRelatedProds.isNotEmpty()) {
                data.addAll(_filteredRelatedProds)
            }
        } else if (type == ProductRelatedType.presentation) {
            // Presentations are looked up by the product code, whereas related items use the GUID.
            val filters = CatalogController.sharedInstance().getPresentationProducts(product.code)
            if (filters.isNotEmpty())
                data.addAll(filters)
        }

        val listView = binding?.listView
        if (listView != null) {
            // Built only when the binding exists; without a view, data is loaded but never shown.
            val adapter = ProductRelatedAdapter(requireContext(), data, account)
            listView.adapter = adapter
        }
    }

    companion object {
        /**
         * Fixed tag string naming this dialog.
         */
        val TAG = "ProductRelatedFrg"
    }
}
