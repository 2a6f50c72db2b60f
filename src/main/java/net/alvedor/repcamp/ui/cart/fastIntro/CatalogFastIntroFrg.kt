/*
 * Shows a quick-entry dialog where the user picks a product code, sets a quantity and adds that
 * line to the current cart order, while a list below shows the order's lines. The selected product
 * is kept in product. It is set by picking a code, by pressing add while the code field has focus,
 * or by tapping a listed line. The plus, minus and add handlers then read it. Plus and minus step
 * the quantity by the product's multiple within its sale limits. A successful add goes through
 * CartController, clears the inputs, rebuilds the list through loadData and calls the listener's
 * shouldReloadCart, as does the Done menu item.
 */
package net.alvedor.repcamp.ui.cart.fastIntro

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager

import kotlin.math.roundToInt

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.CatalogFastIntroFragmentBinding
import net.alvedor.repcamp.domain.company.AddLineResultType
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.ui.cart.pager.adapter.OnOrderLineClickListener
import net.alvedor.repcamp.ui.cart.pager.adapter.OrderLineRecyclerAdapter
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class CatalogFastIntroFrg(val listener: CatalogFastIntroInterface?) : DialogFragment(), OnOrderLineClickListener {
    private var _binding: CatalogFastIntroFragmentBinding? = null
    /**
     * Nullable because onDestroyView clears it, so every access goes through ?. and a callback
     * that runs after the view is gone does nothing.
     */
    private val binding get() = _binding

    /**
     * Stays null until a product is chosen, and is reset to null after a successful add or when
     * add is pressed with an empty code field.
     */
    private var product: Product? = null

    companion object {
        val TAG = "CatalogFastIntroFrg"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Gestisce l'inflation del layout del dialog
        dialog?.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)

        // attachToRoot is false because the dialog, not the container, takes the returned root.
        _binding = CatalogFastIntroFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // slide in on show, slide out on dismiss
        dialog?.window?.setWindowAnimations(R.style.SlideFromBottomAnimation)
        // The window starts with the slide-in animation, and once shown it switches to the
        // slide-out one so dismissal slides down; posting defers the swap until after the show has
        // begun.
        dialog?.setOnShowListener {
            Handler(Looper.getMainLooper()).post {
                dialog?.window?.setWindowAnimations(R.style.SlideToBottomAnimation)
            }
        }

        // Touching outside does not close the dialog; only the close icon or Done do.
        dialog?.setCanceledOnTouchOutside(false)

        val configuration = resources.configuration

        resizeView(configuration)
        changeStatusBarColor()

        // put the focus on the item input
        binding?.itemInput?.requestFocus()

        binding?.listHeader?.root?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.secondaryBackgroundColor))

        setToolbar()
        setListener()
        loadData()
    }

    private fun setToolbar() {
        binding?.toolbar?.let{
            it.setNavigationIcon(R.drawable.close_icon)
            it.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
            it.setNavigationOnClickListener {
                dialog?.dismiss()
            }

            it.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        }
        binding?.toolbar?.inflateMenu(R.menu.ok_toolbar)
        binding?.toolbar?.menu?.findItem(R.id.done_btt)?.icon?.setTint(requireContext().getColor(R.color.fontColor))
        binding?.toolbar?.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                // Done dismisses and asks the listener to reload the cart, while the close icon
                // only dismisses.
                R.id.done_btt -> {
                    dialog?.dismiss()

                    listener?.shouldReloadCart()
                }
            }
            // Returning true marks every menu click as handled, including ids not matched above.
            true
        }
    }

    private fun setListener() {
        // The list header is shown only in landscape, matching the portrait flag that loadData
        // passes to the adapter.
        binding?.listHeader?.root?.visibility = if((requireContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) View.GONE else View.VISIBLE



        // prepare autocomplete text view, with all product codes
        val adapterCode = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, CatalogController.sharedInstance().productcodeList)
        // The dropdown entries are the strings from productcodeList, each expected to start with a
        // code before a dash.
        binding?.itemInput?.setAdapter(adapterCode)


        // add listener to auto text view updating text
        binding?.itemInput?.setOnItemClickListener { parent, view, position, id ->
            val currentItem = parent.getItemAtPosition(position) as String

            // Split by dash and get the first part
            val splitItem = currentItem.split("-")
            // For an entry such as "A12 - Widget" the code is "A12".
            val currentCode = if (splitItem.isNotEmpty()) splitItem.first().trim() else ""

            if(currentCode.isEmpty()) return@setOnItemClickListener

            val foundProduct = CatalogController.sharedInstance().findProductForQuickEntry(currentCode)
            if (foundProduct != null) {
                product = foundProduct
                // The hint shows the minimum sale unit because add falls back to that amount when
                // the quantity is left empty.
                binding?.quantityInput?.hint = foundProduct.minUnitSale.toString()
                binding?.quantityInput?.requestFocus() ?: return@setOnItemClickListener
            }



        }

        //add listener to add multiple items
        binding?.plus?.setOnClickListener {
            val currentQuantityString = binding?.quantityInput?.text.toString()
            // Text that is not a number leaves the field as it is.
            var currentQuantity = currentQuantityString.toDoubleOrNull() ?: return@setOnClickListener

            product?.let {
                // Example with min 1, multiple 2, max 10 and 4 typed: checkSaleLimits returns 4,
                // the next line raises it to 6, and the clamp below keeps 6. A max of 0 skips
                // every upper check.
                currentQuantity = checkSaleLimits(currentQuantity, it)

                if (it.maxUnitSale == 0.0 || (currentQuantity + it.multiple) <= it.maxUnitSale) currentQuantity += it.multiple

                // With min 1, multiple 2, max 10 and 7 typed, the step gives 9, and since one more
                // step would exceed 10 the value snaps to 10.
                if (it.maxUnitSale != 0.0 && (currentQuantity + it.multiple) > it.maxUnitSale) currentQuantity = it.maxUnitSale
            }

            // The value is written back as a Double, so "3" typed with no product chosen becomes
            // "3.0".
            binding?.quantityInput?.setText(currentQuantity.toString())
        }

        //add listener to remove multiple items
        binding?.minus?.setOnClickListener {
            val currentQuantityString = binding?.quantityInput?.text.toString()
            var currentQuantity = currentQuantityString.toDoubleOrNull() ?: return@setOnClickListener

            product?.let {
                // Example with min 1, multiple 2, max 10 and 8 typed: checkSaleLimits returns 8,
                // the next line lowers it to 6, and 6 stays because 4 is not below 1.
                currentQuantity = checkSaleLimits(currentQuantity, it)

                if ((currentQuantity - it.multiple) >= it.minUnitSale) currentQuantity -= it.multiple
                // With min 1, multiple 2 and 4 typed, the step gives 2, and since one more step
                // would fall below 1 the value snaps to 1.
                if ((currentQuantity - it.multiple) < it.minUnitSale) currentQuantity = it.minUnitSale
            }

            binding?.quantityInput?.setText(currentQuantity.toString())
        }

        // if the add button is clicked
        binding?.add?.setOnClickListenerWithDebounce {
            // check if the focus is on binding?.itemInput
            // if so, use the current item to set the quantity hint
            if (binding?.itemInput?.isFocused == true) {
                // While the code field has focus, add only resolves the typed code and moves focus
                // to the quantity; it never adds a line in this branch.
                val currentItem = binding?.itemInput?.text?.toString() ?: return@setOnClickListenerWithDebounce

                // Split by dash and get the first part
                val splitItem = currentItem.split("-")
                val currentCode = if (splitItem.isNotEmpty()) splitItem.first().trim() else ""

                if(currentCode.isEmpty()) return@setOnClickListenerWithDebounce

                val foundProduct = CatalogController.sharedInstance().findProductForQuickEntry(currentCode)
                if (foundProduct != null) {
                    product = foundProduct
                    binding?.quantityInput?.hint = foundProduct.minUnitSale.toString()
                    binding?.quantityInput?.requestFocus() ?: return@setOnClickListenerWithDebounce
                }

                return@setOnClickListenerWithDebounce
            }

            val currentQuantityString = binding?.quantityInput?.text?.toString() ?: ""
            var currentQuantity = currentQuantityString

            // An empty quantity with a chosen product means one minimum sale unit.
            if(currentQuantity.isEmpty() && product != null) {
                currentQuantity = product!!.minUnitSale.toString()
            }

            // With the code field empty the chosen product is dropped, so the step below shows the
            // not-available toast when a quantity parses; an empty quantity with no product shows
            // nothing.
            val shouldClearItemInput = binding?.itemInput?.text?.toString()?.isEmpty() == true

            if(shouldClearItemInput) {
                binding?.itemInput?.setText("")
                binding?.quantityInput?.setText("")
                product = null
            }

            currentQuantity.toDoubleOrNull()?. let { quantity ->
                // register item in current order
                product?.let {
                    val retItem = CartController.sharedInstance().addItem(it, quantity)
                    // Only a result that is not an error clears the inputs, refreshes the list and
                    // notifies the listener.
                    if (retItem.type != AddLineResultType.error) {
                        binding?.itemInput?.setText("")
                        binding?.quantityInput?.setText("")
                        product = null
                        binding?.itemInput?.requestFocus()

                        loadData()

                        listener?.shouldReloadCart()
                    }

                    // The toast appears for every result, errors included; the message is looked
                    // up as a string resource name and shown raw when no resource matches.
                    CustomToast.make(requireContext(), stringFromResourcesByName(resources, retItem.message) ?: retItem.message)

                } ?: CustomToast.make(requireContext(), getString(R.string.Item_not_available)).also {
                    binding?.itemInput?.requestFocus()
                }
            }
        }
    }

    // keeps the quantity within the product's minimum and maximum sale units
    private fun checkSaleLimits(quantity: Double, product: Product): Double {
        if (!(quantity >= product.maxUnitSale)) {
            product.minUnitSale
        }
        val quantityAboveMin = if(quantity - product.multiple < product.minUnitSale) {
            product.minUnitSale
        } else {
            quantity
        }
        return if (product.maxUnitSale != 0.0 && quantity + product.multiple > product.maxUnitSale) {
            product.maxUnitSale
        } else {
            quantityAboveMin
        }
    }

    private fun loadData() {
        // check if there is a current order, if not, create one
        var currentOrder = CartController.sharedInstance().getCurrentOrder(true)
        if (currentOrder == null) currentOrder = Order()

        // A new adapter is built on each call, so after an add the list reflects the order's
        // current lines.
        val orderLineAdapter = OrderLineRecyclerAdapter(requireContext(), currentOrder.lines, true, requireContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT, true, this)

        binding?.list?.adapter = orderLineAdapter
        // A span count of 1 lays the lines out in a single column.
        binding?.list?.layoutManager = GridLayoutManager(requireContext(), 1)
    }

    private fun resizeView(configuration: Configuration) {
        // On a 2000 by 1200 large landscape screen the window becomes 1200 by 1080; large portrait
        // uses 80% by 70%, and smaller screens fill the whole display.
        if (((configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) &&
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape orientation for large screens
            dialog?.window?.setLayout(
                (resources.displayMetrics.widthPixels * 0.6).roundToInt(),
                (resources.displayMetrics.heightPixels * 0.9).roundToInt()
            )
        } else if ((configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
            (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Other orientations for large screens
            dialog?.window?.setLayout(
                (resources.displayMetrics.widthPixels * 0.8).roundToInt(),
                (resources.displayMetrics.heightPixels * 0.7).roundToInt()
            )
        } else {
            // Default size for all other cases
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    private fun changeStatusBarColor() {
        dialog?.window?.apply {
            // The flag lets the window draw its own status bar background, so the color set below
            // takes effect.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor =
                resources.getColor(R.color.tertiaryBackgroundColor, requireContext().theme)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The window size is recomputed from the new configuration, so rotating a large screen
        // switches between the two proportions.
        resizeView(newConfig)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the views while the fragment object may outlive them.
        _binding = null
    }

    override fun onItemClick(item: OrderLine?, position: Int) {
        item?.let { orderLine ->
            CatalogController.sharedInstance().findProductByGUID(orderLine.productGUID)?.let {
                binding?.itemInput?.setText(separateTextBy(it.code, it.nameTranslation ?: it.name, " - "))
                product = it
                val unit = CartController.sharedInstance().howManyItemsInCurrentOrder(it)!!
                // The quantity shown is the stock quantity for products counted in stock units and
                // the billing quantity otherwise.
                binding?.quantityInput?.setText((if (unit.workUnit == ProductWorkUnit.stock) unit.quantityStock else  unit.quantityBilling).toString())
                binding?.quantityInput?.requestFocus()
            }
        }
    }

    /**
     * Long clicks and check changes from the list are ignored in this dialog.
     */
    override fun onItemLongClick(item: OrderLine?, position: Int) {
    }

    override fun onCheckChanged(item: OrderLine) {
    }

    /**
     * The owner implements shouldReloadCart to refresh its cart after a successful add here or
     * after Done.
     */
    interface CatalogFastIntroInterface {
        fun shouldReloadCart()
    }

}
