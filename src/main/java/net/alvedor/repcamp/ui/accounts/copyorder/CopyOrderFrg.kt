/*
 * Lets the user pick which lines of an existing order or quote to copy into a new one of the same
 * type. loadData runs first: it looks up each item's product, marks "*" comment lines as
 * available, unchecks lines with no product, and fills in the price and total before it builds the
 * list adapter. Clicks and checkbox changes refresh the list and show the save button only while
 * at least one item is selected. On save, copyOrder creates the order in the cart, sets any given
 * addresses, adds the product and comment lines, and opens the catalog.
 */
package net.alvedor.repcamp.ui.accounts.copyorder

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.CopyOrderFragmentBinding
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.ui.accounts.copyorder.adapter.CopyOrderAdapter
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents

class CopyOrderFrg(
    val items: ArrayList<ItemsToCopy>,
    val account: Account,
    val type: OrderType,
    var paymentAddress: Address? = null,
    var shippingAddress: Address? = null,
    var languageCode: String? = null
) : FormDialogFragment(), CopyOrderOnSelectListener,
    OnItemClickEvents {
    private var _binding: CopyOrderFragmentBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView; outside that window _binding is
     * null and the access throws.
     */
    val binding get() = _binding!!
    private lateinit var adapter: CopyOrderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
        _binding = CopyOrderFragmentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        // This runs before loadData, so it uses the shouldCopy values the items were passed in
        // with.
        updateIcon()
        loadData()
    }

    private fun setToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.left_icon)
        binding.toolbar.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding.toolbar.setNavigationOnClickListener { dialog?.dismiss() }
        binding.toolbar.title =
            getString(if (type == OrderType.order) R.string.Repeat_order else R.string.Repeat_quote)
        binding.toolbar.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        binding.toolbar.inflateMenu(R.menu.form_menu)

        binding.toolbar.setOnMenuItemClickListener {

            when (it?.itemId) {
                R.id.save_btt -> {
                    copyOrder()
                }
            }

            // Returning true marks every menu click as handled, including ids other than save.
            true
        }
    }

    private fun copyOrder() {
        // The address calls below read currentOrderID, so the new order has to exist before them.
        CartController.sharedInstance().newOrder(
            account,
            orderType = type,
            orderLanguage = languageCode
        )
        paymentAddress?.let {
            CartController.sharedInstance().modifyOrderAddress(
                CartController.sharedInstance().currentOrderID,
                it,
                AddressType.payment
            )
        }
        shippingAddress?.let {
            CartController.sharedInstance().modifyOrderAddress(
                CartController.sharedInstance().currentOrderID,
                it,
                AddressType.shipping
            )
        }

        // Holds the ID of the nearest product line above, or null when that line was not added.
        // Comment lines flagged hasParent attach to it.
        var parentID: String? = null

        // Example: for [product A, "*" with hasParent, "*" with hasParent, unchecked product B,
        // "*" with hasParent], both first comments attach to A's line. B resets parentID before
        // its shouldCopy check, so the last comment gets no parent.
        items.forEach { item ->
            if (item.code != "*")
                parentID = null
            if (!item.shouldCopy)
                return@forEach

            val prod = CatalogController.sharedInstance().findProductByCode(item.code, languageCode)

            // A missing product adds nothing unless the code is "*".
            if (prod == null) {
                // Items with code "*" are copied as comment lines
                if (item.code == "*")
                    CartController.sharedInstance().createCommentLine(
                        comment = item.name,
                        withParentId = if (item.hasParent) parentID else null
                    )
            } else {
                // A product sold by stock unit takes the stock quantity; any other work unit takes
                // the billing quantity.
                val qt = if (prod.workUnit == ProductWorkUnit.stock) item.quantity.stock else item.quantity.billing
                val orderLine = CartController.sharedInstance().addItem(prod, qt)
                parentID = orderLine.orderLineId
            }
        }

        // The dialog is closed before the catalog replaces the current fragment.
        dialog?.dismiss()

        (activity as MainActivity).replaceFragment(
            CatalogFrg(),
            addToBackStack = true
        )
    }

    private fun loadData() {
        val blockingDialog = LoadingDialog(requireContext())
        blockingDialog.startLoadingDialog(true)

        // Everything in this block runs on the main dispatcher, so the product lookups and price
        // calls run on the UI thread.
        MainScope().launch(Dispatchers.Main) {
            items.forEach { item ->
                val prod = CatalogController.sharedInstance().findProductByCode(item.code)

                if (prod == null) {
                    if (item.code == "*")
                        item.isAvailable = true
                    else
                        item.shouldCopy = false
                    return@forEach
                }

                val qt = if (prod.workUnit == ProductWorkUnit.stock) item.quantity.stock else item.quantity.billing
                item.price = CatalogController.sharedInstance().getPrice(
                    account = account,
                    product = prod,
                    quantity = qt
                )

                // Example: a quantity2 of 3 at a finalUnitPrice of 2.5 gives 7.5. When there is no
                // price, the total is 0.0.
                item.total = item.price?.let { it.quantity2 * it.finalUnitPrice } ?: 0.0
            }

            // adapter is lateinit and assigned only here, so the click callbacks that notify it
            // depend on this block having run.
            adapter = CopyOrderAdapter(
                requireContext(),
                items,
                resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT,
                this@CopyOrderFrg,
                this@CopyOrderFrg
            )

            binding.listView.adapter = adapter
            // The dismissal is launched as a separate coroutine, so it runs after this one has set
            // the adapter.
            MainScope().launch(Dispatchers.Main) {
                blockingDialog.dismissDialog()
            }
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        // A click flips the selection, so a checked item becomes unchecked and the reverse.
        items[position].shouldCopy = !items[position].shouldCopy
        updateIcon()
        adapter.notifyDataSetChanged()
    }

    private fun updateIcon() {
        binding.toolbar.menu.findItem(R.id.save_btt).isVisible = items.any { it.shouldCopy }
    }

    /**
     * The item argument is not read; this only refreshes the save button and the list.
     */
    override fun onCheckChanged(item: ItemsToCopy) {
        updateIcon()
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        val TAG: String = "CopyOrderFrg"
    }
}
