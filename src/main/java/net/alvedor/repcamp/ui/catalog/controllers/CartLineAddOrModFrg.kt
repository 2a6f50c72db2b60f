/*
 * Shows a dialog where the user enters a quantity for one product and adds it to the current cart,
 * or changes or removes an existing order line. setUpVC must run before the dialog is shown,
 * because it fills the lateinit product; onCreate then swaps in the catalog's copy, and
 * onViewCreated builds the toolbar, labels, prices and keypad in a fixed order. The keypad has two
 * modes, held in keyboardMultiple. In digit entry, each key appends to the text through
 * formatTextFieldContent. In multiples mode, each key writes a preset quantity built from minQty
 * and product.multiple and adds it at once. Adding goes through addToCart to CartController, and
 * successful adds and removed rows are reported back through the ReloadCatalog delegate together
 * with the stored position.
 */
package net.alvedor.repcamp.ui.catalog.controllers

import android.content.res.Configuration
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import java.io.IOException
import java.net.MalformedURLException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import kotlin.math.floor
import kotlin.math.roundToInt
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.databinding.CartLineAddOrModDialogFragmentBinding
import net.alvedor.repcamp.domain.company.AddLineResult
import net.alvedor.repcamp.domain.company.AddLineResultType
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.catalog.detail.ProductDetailFrg
import net.alvedor.repcamp.ui.catalog.discounts.ProductVolumeDiscFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.utils.CFSeparator
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.ImageUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * Both delegates may be null, and every call on them here is null-safe. reloadCatalogDelegate gets
 * the line position after a successful add, and gets one removeOrderLine call for each row that
 * goes away when a line is deleted.
 */
class CartLineAddOrModFrg(
    val delegate: OpenProductDetail?,
    val reloadCatalogDelegate: ReloadCatalog?
) : DialogFragment() {
    companion object {
        val TAG: String = "CartLineAddOrModFrg"
    }

    /**
     * Holds the view binding only between onCreateView and onDestroyView. Everything else reads it
     * through binding, so calls made outside that window do nothing.
     */
    private var _binding: CartLineAddOrModDialogFragmentBinding? = null
    private val binding get() = _binding
    private lateinit var product: Product
    private lateinit var price: Price
    private var orderLine: OrderLine? = null
    private var quantity: Double = 0.0
    /**
     * Starts at -1 and stays there until setUpValues replaces it with the smallest multiple of
     * product.multiple that reaches minUnitSale. setButtons reads it only after that point.
     */
    private var minQty = -1.00
    /**
     * true means multiples mode, where each key stands for a preset quantity; false means plain
     * digit entry.
     */
    private var keyboardMultiple = true

    /**
     * Row position of the product in the caller's list. It is passed back unchanged to the
     * delegates and to ProductDetailFrg.
     */
    private var position: Int? = -1
    private var shouldShowCancelButton: Boolean = true
    private var shouldAllowGoToDetailButton: Boolean = true
    private var shouldShowRemoveButton: Boolean = true
    private var afterAction: CartLineAddOrModVCAfterAction = CartLineAddOrModVCAfterAction.popToRoot

    /**
     * Must be called before the fragment is shown, because onCreate reads product.productGUID.
     * Passing an orderLine switches the dialog to editing that line: it then shows the trash menu
     * item and the Update cart title, and prefills the quantity.
     */
    fun setUpVC(
        product: Product,
        position: Int?,
        orderLine: OrderLine? = null,
        showCancel: Boolean = true,
        showGoToDetail: Boolean = true,
        showRemove: Boolean = true,
        afterAction: CartLineAddOrModVCAfterAction = CartLineAddOrModVCAfterAction.popToRoot
    ) {
        this.product = product
        this.position = position
        this.orderLine = orderLine
        this.shouldShowCancelButton = showCancel
        this.shouldAllowGoToDetailButton = showGoToDetail
        this.shouldShowRemoveButton = showRemove
        this.afterAction = afterAction
    }

    /**
     * Both methods have empty default bodies, so an implementer overrides only the callbacks it
     * needs.
     */
    interface ReloadCatalog {
        fun removeOrderLine(position: Int?) {}
        fun shouldReloadCatalog(position: Int?) {}
    }

    interface OpenProductDetail {
        fun shouldOpenProductDetail(product: Product, position: Int?)
    }

    //region inherited functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(
            STYLE_NORMAL,
            R.style.DialogStyle
        )
        // Replaces the product from setUpVC with the catalog's instance for the same GUID, so
        // later lookups use catalog data. The !! throws if the GUID is not in the catalog.
        product = CatalogController.sharedInstance()
            .findProductByGUID(product.productGUID)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Applies the rounded background to the dialog window before the layout is inflated into
        // it.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
        _binding = CartLineAddOrModDialogFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setWindowAnimations(R.style.SlideFromBottomAnimation)
        // The slide-from-bottom animation is used for entry. Once the dialog is showing, a posted
        // task on the main looper swaps in the slide-to-bottom animation so that it plays on
        // dismissal.
        dialog?.setOnShowListener {
            Handler(Looper.getMainLooper()).post {
                dialog?.window?.setWindowAnimations(R.style.SlideToBottomAnimation)
            }
        }

        dialog?.setCanceledOnTouchOutside(false)
        // The order of these calls matters. The catalog's showing product is set before the
        // volume-discount button can read it. resetEditText runs before setUpValues so an existing
        // line's quantity is not wiped. setUpValues computes minQty before setButtons uses it for
        // the multiples labels.
        resizeView(requireContext().resources.configuration)
        changeStatusBarColor()
        setToolbar()
        CatalogController.sharedInstance().setShowingProductAndShowingProductPrice(product)
        resetEditText()
        setUpUI()
        setUpValues()
        setListeners()
        setButtons()
    }

    // Close button, title and remove line menu item
    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.close_icon)
        binding?.toolbar?.navigationIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )
        binding?.toolbar?.setNavigationOnClickListener {
            dialog?.dismiss()
        }
        binding?.toolbar?.title = getString(R.string.Add_to_cart)
        binding?.toolbar?.setTitleTextColor(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )
        // The menu's done item is reused as a trash icon. It is visible only when an existing line
        // is being edited, and tapping it asks for confirmation before removing that line.
        binding?.toolbar?.inflateMenu(R.menu.ok_toolbar)
        binding?.toolbar?.menu?.findItem(R.id.done_btt)?.setIcon(R.drawable.trash_can_icon)
        binding?.toolbar?.menu?.findItem(R.id.done_btt)?.icon?.setTint(requireContext().getColor(R.color.fontColor))
        binding?.toolbar?.menu?.findItem(R.id.done_btt)?.isVisible = orderLine != null
        binding?.toolbar?.setOnMenuItemClickListener { item ->
            if (item?.itemId == R.id.done_btt) {
                removeLine()
            }
            true
        }
    }

    private fun setUpUI() {
        binding?.moreInfoButton?.visibility = if (shouldAllowGoToDetailButton) View.VISIBLE else View.GONE
        // Phones get the short "+ INFO" label and larger screens get the localized More info
        // string.
        val moreInfoText = if (resources.getBoolean(R.bool.is_phone))
            "+ info".uppercase()
        else
            getString(R.string.More_info)
        binding?.moreInfoButton?.text = moreInfoText

        var unitsText: String
        // The label names the unit that matches the product's work unit. If that unit string is
        // empty, it falls back to the plain Quantity label.
        if (product.workUnit == ProductWorkUnit.stock && product.unitStock.length > 0) {
            unitsText = String.format(getString(R.string.Quantity_in_xxx), product.unitStock)
        } else if (product.workUnit == ProductWorkUnit.billing && product.unitBilling.length > 0) {
            unitsText = String.format(getString(R.string.Quantity_in_xxx), product.unitBilling)
        } else {
            unitsText = getString(R.string.Quantity)
        }
        binding?.units?.text = unitsText
        // A product sold in multiples above 1 opens in multiples mode, where each key is one
        // quick quantity.
        keyboardMultiple = product.multiple > 1
        // The separator key shows the user's configured decimal separator, the same one the
        // parsing code splits on.
        binding?.decimalSeparatorTitle?.text = UserSettings.decimalSeparator().stringValue

        // A new line gets the primary-coloured Add button, and an existing line gets the yellow
        // Update look, overriding the title set in setToolbar.
        if (orderLine == null) {
            binding?.toolbar?.title = getString(R.string.Add_to_cart)
            binding?.addToCartButtContainer?.setCardBackgroundColor(requireContext().getColor(R.color.colorPrimary))
        } else {
            binding?.toolbar?.title = getString(R.string.Update_cart)
            binding?.addToCartButtContainer?.setCardBackgroundColor(requireContext().getColor(R.color.dynamicYellow))
        }
    }


    private fun setListeners() {
        //More Info
        binding?.moreInfoButton?.setOnClickListenerWithDebounce {
            // Opens the product detail on top of this dialog without the cart buttons, so the user
            // cannot start a second add from there.
            ProductDetailFrg(
                position,
                product,
                CartController.sharedInstance().currentOrderCustomer,
                false,
                shouldShowCartRelativeButtons = false,
                transition = FormDialogTransition.fromLeft
            ).show(parentFragmentManager.beginTransaction(), "ProductDetailFrg")
        }
        //Add to Cart button
        binding?.addToCartButt?.setOnClickListenerWithDebounce {
            addToCart()
        }

        //Clear the entered quantity
        binding?.clear?.setOnClickListener {
            resetEditText()
        }
        //Change to keyboard
        binding?.keyboardButton?.setOnClickListener {
            // Switching mode clears the text first, because a value typed in one mode has no
            // meaning as input in the other. setButtons then relabels the keys.
            resetEditText()
            keyboardMultiple = !keyboardMultiple
            setButtons()
        }
        //Change to multiples mode
        binding?.multiplesButton?.setOnClickListener {
            resetEditText()
            keyboardMultiple = !keyboardMultiple
            setButtons()
        }
        binding?.decimalSeparator?.setOnClickListener {
            // A second separator is never appended. The separator is added without going through
            // formatTextFieldContent, so text such as "12" plus the separator stays as typed until
            // the next digit arrives.
            if (!binding?.editText?.text!!.contains(UserSettings.decimalSeparator().stringValue)) {
                binding?.editText?.let {
                    binding?.editText?.setText(it.text.toString() + UserSettings.decimalSeparator().stringValue)
                }
            }
        }
        //Buttons
        binding?.zero?.setOnClickListener { setTextView(0.0, "0") }
        binding?.one?.setOnClickListener { setTextView(6.0, "1") }
        binding?.two?.setOnClickListener { setTextView(7.0, "2") }
        binding?.three?.setOnClickListener { setTextView(8.0, "3") }
        binding?.four?.setOnClickListener { setTextView(3.0, "4") }
        binding?.five?.setOnClickListener { setTextView(4.0, "5") }
        binding?.six?.setOnClickListener { setTextView(5.0, "6") }
        binding?.seven?.setOnClickListener { setTextView(0.0, "7") }
        binding?.eight?.setOnClickListener { setTextView(1.0, "8") }
        binding?.nine?.setOnClickListener { setTextView(2.0, "9") }
    }

    /**
     * Clears the typed quantity and leaves a "0" hint, so an empty field still shows a value.
     */
    private fun resetEditText() {
        binding?.editText?.hint = "0"
        binding?.editText?.setText("")
    }

    /**
     * In multiples mode each key is labelled with the quantity it will add. For example, with
     * multiple 6 and minQty 12, key seven shows 12, key eight shows 18 and key three shows 60. The
     * zero key keeps its old label in this mode because it is disabled.
     */
    private fun setButtons() {
        if (keyboardMultiple) {
            binding?.oneTitle?.text = GeneralUtils.formatQuantity(minQty + (product.multiple * 6))
            binding?.twoTitle?.text = GeneralUtils.formatQuantity(minQty + (product.multiple * 7))
            binding?.threeTitle?.text = GeneralUtils.formatQuantity(minQty + (product.multiple * 8))
            binding?.fourTitle?.text = GeneralUtils.formatQuantity(minQty + (product.multiple * 3))
            binding?.fiveTitle?.text = GeneralUtils.formatQuantity(minQty + (product.multiple * 4))
            binding?.sixTitle?.text = GeneralUtils.formatQuantity(minQty + (product.multiple * 5))
            binding?.sevenTitle?.text = GeneralUtils.formatQuantity(minQty)
            binding?.eightTitle?.text = GeneralUtils.formatQuantity(minQty + (product.multiple * 1))
            binding?.nineTitle?.text = GeneralUtils.formatQuantity(minQty + (product.multiple * 2))
        } else {
            binding?.zeroTitle?.text = "0"
            binding?.oneTitle?.text = "1"
            binding?.twoTitle?.text = "2"
            binding?.threeTitle?.text = "3"
            binding?.fourTitle?.text = "4"
            binding?.fiveTitle?.text = "5"
            binding?.sixTitle?.text = "6"
            binding?.sevenTitle?.text = "7"
            binding?.eightTitle?.text = "8"
            binding?.nineTitle?.text = "9"
        }

        setZeroAndDecimalSeparatorButtonsEnabled()
        setMultipleButtonImage()
    }

    private fun setMultipleButtonImage() {
        // When the product has a multiple above 1 and the keypad is in digit mode, a button
        // offering multiples mode is shown with a label like "x6". Otherwise the keyboard button
        // is shown to switch back, and it is enabled only if the product has a multiple above 1.
        if (product.multiple > 1 && !keyboardMultiple) {
            var text = "x" + product.multiple
            // A multiple within 0.000001 of a whole number drops its fraction, so 6.0 shows as
            // "x6" while 2.5 stays "x2.5".
            if (product.multiple - floor(product.multiple) <= 0.000001) {
                text = "x" + product.multiple.toInt()
            }

            binding?.multiplesButton?.text = text
            binding?.multiplesButton?.isEnabled = product.multiple > 1
            binding?.multiplesButton?.visibility = View.VISIBLE
            binding?.keyboardButton?.visibility = View.GONE
        } else {
            binding?.keyboardButton?.isEnabled = product.multiple > 1
            binding?.keyboardButton?.visibility = View.VISIBLE
            binding?.multiplesButton?.visibility = View.GONE
        }
    }

    private fun setZeroAndDecimalSeparatorButtonsEnabled() {
        // Zero has no preset quantity in multiples mode, so that key is disabled there. The
        // separator key follows isDecimalSeparatorEnabled, and the labels are recoloured to match.
        binding?.zero?.isEnabled = !keyboardMultiple
        binding?.decimalSeparator?.isEnabled = isDecimalSeparatorEnabled()
        changeButtonColorIfButtonDisabled()
    }

    private fun retrieveImage() {
        // The scale type follows the user's image display setting, whichever image ends up being
        // loaded.
        binding?.productImage?.scaleType = UserSettings.imageDisplayMode().mode()
        if (null != binding?.productImage) {
            // Si el prod no tiene imagen
            if (product.productImage == null) {
                // Chequeamos la fotito del grupo.
                if (UserSettings.showGroupPhoto()) {
                    // Chequeamos que el prod no sea el mismo del grupo, ya que en ese caso tampoco va a tener imagen.
                    if (product.code != product.groupingCode) {
                        // Falls back to the photo of the grouping product when the product has no
                        // image of its own, group photos are enabled, and the product is not
                        // itself the grouping product. If any of these fails, the image view is
                        // left as it is.
                        val grouping = CatalogController.sharedInstance()
                            .findProductByCode(product.groupingCode)
                        if (grouping != null) {
                            if (MediaController.sharedInstance()
                                    .getProductImageURL(grouping) != null
                            ) {
                                try {
                                    // Load errors are only printed. The noimage drawable is passed
                                    // as the placeholder for the view.
                                    ImageUtils.loadImage(
                                        requireContext(), MediaController.sharedInstance()
                                            .getProductImageURL(grouping).toString(),
                                        R.drawable.noimage, binding!!.productImage
                                    )
                                } catch (e: MalformedURLException) {
                                    e.printStackTrace()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }

                // Si el prod tiene imagen.
            } else {
                try {
                    ImageUtils.loadImage(
                        requireContext(), MediaController.sharedInstance()
                            .getProductImageURL(product).toString(),
                        R.drawable.noimage,
                        binding!!.productImage
                    )

                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun setUpValues() {
        //Category name / manufacturer name
        val category = CatalogController.sharedInstance()
            .findParentCategory(product.productGUID)
        // Prefers the translated category name, then the plain name, then an empty string, so a
        // missing category or manufacturer leaves its part out of the code line.
        val parentCategoryName = category?.nameTranslation ?: category?.name ?: ""
        val manufacturerName = CatalogController.sharedInstance()
            .findManufacturer(product.manufacturerGUID)?.name ?: ""

        //Photo
        retrieveImage()

        //Product code - category name - manufacturer
        binding?.productCode?.text = separateTextBy(
            product.code.uppercase(),
            separateTextBy(
                parentCategoryName,
                manufacturerName,
                ">"
            ).capitalized(),
            " · "
        )
        //Product name
        binding?.productName?.text = product.nameTranslation ?: product.name
        //Stock
        val availability = CatalogController.sharedInstance().getStock(product)
        binding?.productStock?.text = availability.message
        binding?.productStock?.setTextColor(requireContext().getColor(availability.alertColor))

        // For a new line the field stays empty with the hint. For an existing line it is prefilled
        // with the stored quantity in the product's work unit: stock quantity for stock products,
        // billing quantity otherwise.
        if (orderLine == null) {
            //Quantity
            binding?.editText?.hint = "0"
        } else {
            // Quantity
            quantity = if (product.workUnit == ProductWorkUnit.stock) {
                orderLine!!.quantityStock
            } else {
                orderLine!!.quantityBilling
            }
            binding?.editText?.setText(GeneralUtils.formatQuantity(quantity))
        }

        //Price and discount
        price = if (orderLine?.modifiedPrice == true) {
            Price(orderLine!!)
        } else {
            CartController.sharedInstance()
                .getPriceForCurrentOrder(product = product, quantity = 1.0)
        }

        // The discount badge appears only when there is a discount and a positive base price. The
        // base price is then shown struck through in red next to the final unit price, which is
        // always shown.
        if (price.hasDiscount() && price.unitPrice > 0.0) {
            binding?.productDiscount?.text =
                "  " + price.getDiscountDescription() + "  "
            binding?.unitPrice?.visibility = View.VISIBLE
            binding?.unitPrice?.text = GeneralUtils.formatPrice(
                price.unitPrice,
                currencySymbol = UserSettings.currencySymbol()
            )
            binding?.unitPrice?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.dynamicRed
                )
            )

            binding?.unitPrice?.apply {
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

            binding?.productDiscount?.visibility = View.VISIBLE
            binding?.unitPrice?.visibility = View.VISIBLE
        } else {
            binding?.productDiscount?.visibility = View.GONE
            binding?.unitPrice?.visibility = View.GONE
        }

        //Bonus
        if (price.hasBonus()) {
            binding?.productBonus?.text = "  " +
                    price.periodicBonusString + " + " + price.unitsBonusString +
                    "  "
            binding?.productBonus?.visibility = View.VISIBLE
        } else {
            binding?.productBonus?.visibility = View.INVISIBLE
        }

        binding?.finalUnitPrice?.text = GeneralUtils.formatPrice(
            price.finalUnitPrice,
            currencySymbol = UserSettings.currencySymbol()
        )

        // The volume discounts are read from the catalog's showing price at tap time, which
        // onViewCreated set earlier. An empty Price is used if none is set.
        binding?.volumeDiscountButton?.setOnClickListenerWithDebounce {
            val showingProduct = CatalogController.sharedInstance().showingProductPrice
            val frg = ProductVolumeDiscFrg(showingProduct ?: Price())
            frg.show(parentFragmentManager.beginTransaction(), ProductVolumeDiscFrg.TAG)
        }

        binding?.volumeDiscountButton?.visibility = if (price.hasRankPrices()) View.VISIBLE else View.GONE

        // Rounds minUnitSale up to a whole number of multiples, starting from one multiple. For
        // example, with multiple 6 and minUnitSale 10, minQty goes 6 then 12 and stops at 12. With
        // minUnitSale 0, it stays at 6.
        minQty = product.multiple
        while (product.minUnitSale > minQty) {
            minQty += product.multiple
        }
    }

    /***********************************************************************************************
     * MARK: - Functions
     **********************************************************************************************/
    /**
     * Habilitado si la cantidad de dígitos decimales soportados es mayor a 0
     * y no está en modo múltiplos (keyboardMultiple).
     */
    private fun isDecimalSeparatorEnabled() =
        (!keyboardMultiple
                && UserSettings.quantityDecimalPrecision() > 0)

    /**
     * In multiples mode the key writes the preset quantity and calls addToCart at once, so one tap
     * adds the line. In digit mode the digit is appended and the result is kept only if
     * formatTextFieldContent returns text; a rejected digit leaves the field unchanged.
     */
    private fun setTextView(value: Double, textToPrint: String) {
        if (keyboardMultiple) {
            binding?.editText?.setText(
                GeneralUtils.formatQuantity(minQty + (product.multiple * value))
            )
            addToCart()
        } else {
            var textToSet: String? = null
            binding?.editText?.let {
                if (binding?.editText.toString().isNotEmpty()) {
                    val numberToFormat = binding?.editText?.text.toString() + textToPrint
                    textToSet = formatTextFieldContent(
                        introducedText = numberToFormat
                    )
                    if (textToSet != null) {
                        binding?.editText?.setText(textToSet)
                    }
                }
            }
        }
    }


    /**
     * Returns the text to show for the typed input, or null to reject the keystroke. With a point
     * as grouping separator and a comma as decimal separator, "1.234" plus "5" parses to 12345 and
     * comes back regrouped as "12.345". With precision 2, "12,5" gives "12,5", while "12,555"
     * returns null and the digit is ignored.
     */
    private fun formatTextFieldContent(introducedText: String): String? {
        var textToSet: String? = introducedText
        // Si esta vacio, no hacemos nada
        if (introducedText.length < 1) {
            return null
        }
        // Si empieza con el separador decimal ponemos un 0 antes.
        if (introducedText.first().toString() == UserSettings.decimalSeparator().stringValue) {
            // A leading separator is completed to "0," plus the digits and returned without
            // further checks.
            return "0" + introducedText
        }
        // Parte entera y parte decimal
        val parts = introducedText.split(UserSettings.decimalSeparator().stringValue)

        // Si la lista incluye decimal separator es un numero decimal sino es un entero.
        val decimalFormatter = DecimalFormat()
        // The grouping separator comes from the user settings. The decimal separator is overridden
        // only when the text has a fraction part; whole numbers are formatted with no fraction
        // digits.
        val symbols = DecimalFormatSymbols.getInstance()
        symbols.groupingSeparator = UserSettings.groupingSeparator().stringValue.first()
        decimalFormatter.decimalFormatSymbols = symbols
        decimalFormatter.groupingSize = 3
        if (parts.size > 1) {
            val newSymbols = DecimalFormatSymbols.getInstance()
            newSymbols.groupingSeparator = UserSettings.groupingSeparator().stringValue.first()
            newSymbols.decimalSeparator = UserSettings.decimalSeparator().stringValue.first()
            decimalFormatter.decimalFormatSymbols = newSymbols
            decimalFormatter.maximumFractionDigits = UserSettings.quantityDecimalPrecision()
        } else {
            decimalFormatter.maximumFractionDigits = 0
        }

        // Si tiene maxUnitSale != 0 y la cantidad supera el maximo.
        if (product.maxUnitSale != 0.0 && getDoubleFromText(introducedText) != 0.0) {
            if (getDoubleFromText(introducedText) > product.maxUnitSale) {
                CustomToast.make(
                    requireContext(), String.format(
                        AppDelegate.res.getString(R.string.Max_unit_sale_reached),
                        product.maxUnitSale.toString()
                    )
                )
                return null
            }
        }

        // Entero
        if (parts.size == 1) {
            return decimalFormatter.format(getDoubleFromText(introducedText))
        }
        // Decimal dentro de la precision permitida
        if (parts.size > 1 && parts[1].length <= UserSettings.quantityDecimalPrecision()) {
            // Avoid that the textfield continuously delete the 0s to format the text
            if (introducedText.lastOrNull() != null && introducedText.last() != '0') {
                textToSet = decimalFormatter.format(getDoubleFromText(introducedText))
            }
            return textToSet
        }
        return null
    }

    /**
     * Color de los botones cuando sea invalido ingresar un numero/separador decimal.
     */
    private fun changeButtonColorIfButtonDisabled() {
        // Reads the enabled state just set by setZeroAndDecimalSeparatorButtonsEnabled, so it must
        // run after it.
        if (binding?.zero?.isEnabled != true) {
            binding?.zeroTitle?.setTextColor(
                resources.getColor(
                    R.color.fontColorSoft,
                    requireContext().theme
                )
            )
        } else {
            binding?.zeroTitle?.setTextColor(
                resources.getColor(
                    R.color.colorPrimary,
                    requireContext().theme
                )
            )
        }

        if (binding?.decimalSeparator?.isEnabled != true) {
            binding?.decimalSeparatorTitle?.setTextColor(
                resources.getColor(
                    R.color.fontColorSoft,
                    requireContext().theme
                )
            )
        } else {
            binding?.decimalSeparatorTitle?.setTextColor(
                resources.getColor(
                    R.color.colorPrimary,
                    requireContext().theme
                )
            )
        }
    }

    // Add an item to cart and reload catalog.
    private fun addToCart() {
        // Chequeamos que exista algo en el textfield.
        if (binding?.editText != null && binding?.editText?.text.toString().isNotEmpty()) {
            // The parsed quantity is stored in the catalog first, and addItem then reads it back
            // from there, so both always use the same value.
            CatalogController.sharedInstance()
                .setNewShowingProductQuantity(getDoubleFromText(binding?.editText?.text.toString()))

            // With an open order, the line is added directly. Success closes the dialog and tells
            // the delegate to reload the row, and a failure shows the result's message while
            // keeping the dialog open. Without an order, the user is offered to create one, and
            // the quantity is not added.
            if (CartController.sharedInstance().existsCurrentOrder()) {
                UserSettings.enableMaterialPendienteEntrega()
                val resultado: AddLineResult =
                    CartController.sharedInstance().addItem(product,
                        CatalogController.sharedInstance().showingProductQuantity)
                if (resultado.type == AddLineResultType.succes) {
                    dialog?.dismiss()
                    reloadCatalogDelegate?.shouldReloadCatalog(position)
                } else {
                    CustomToast.make(requireContext(), resultado.message, isError = true)
                }
            } else {
                addItem()
            }
        } else {
            // An empty field is refused with an error toast that names the product's billing unit.
            CustomToast.make(
                requireContext(), String.format(
                    getString(R.string.cannot_add_line_with_quantity_0_xxxx),
                    product.unitBilling
                ), isError = true
            )
        }
    }

    /**
     * Offers to start a new order or a new quote, each button only if the user has the matching
     * create permission. No dialog appears when neither permission is held. Both buttons open the
     * account picker with the chosen order type.
     */
    private fun addItem() {
        val canCreateOrders = LoginController.sharedInstance()
            .hasPermissions(Permission.Companion.order_Create)
        val canCreateQuotes = LoginController.sharedInstance()
            .hasPermissions(Permission.Companion.quote_Create)

        val create = CustomAlertDialog(requireContext()).apply {
            setTitle(getString(R.string.Create))
            cancelButton(getString(R.string.Cancel), callback = {})
            if (canCreateOrders) {
                positiveButton(getString(R.string.New_order)) {
                    val frg = QuickActionsAccountsPagerFrg(
                        orderType = OrderType.order
                    )
                    frg.show(
                        parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg"
                    )
                }
            }
            if (canCreateQuotes) {
                negativeButton(getString(R.string.New_quote), R.color.colorPrimary) {
                    val frg = QuickActionsAccountsPagerFrg(
                        orderType = OrderType.quote
                    )
                    frg.show(
                        parentFragmentManager.beginTransaction(), "QuickActionsAccountsListFrg"
                    )
                }
            }
        }
        if (canCreateOrders || canCreateQuotes) {
            create.show()
        }
    }

    /**
     * Does nothing when no line is being edited. Otherwise it asks for confirmation before
     * removing anything.
     */
    private fun removeLine() {
        orderLine?.let {
            val dialogAlert = CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Remove_line))
                setMessage(getString(R.string.Are_You_Sure))
                cancelButton(getString(R.string.Cancel), callback = {})
                negativeButton(getString(R.string.Remove), callback = {
                    val cartController = CartController.sharedInstance()
                    val hasSalesCommentsAsChild =
                        cartController.hasMoreThanOneRelatedComment(orderLineId = orderLine!!.id)
                    val hasBonus = cartController.hasBonusLine(orderLineId = orderLine!!.id)

                    cartController.removeOrderLine(
                        orderLine = orderLine!!
                    )

                    reloadCatalogDelegate?.removeOrderLine(position)
                    //If hasSalesCommentsAsChild and hasBonus is true, remove two positions.
                    if (hasBonus && hasSalesCommentsAsChild) {
                        if (hasBonus) {
                            reloadCatalogDelegate?.removeOrderLine(position)
                        }
                        if (hasSalesCommentsAsChild) {
                            reloadCatalogDelegate?.removeOrderLine(position)
                        }
                    } else if (hasBonus) {
                        reloadCatalogDelegate?.removeOrderLine(position)
                    } else if (hasSalesCommentsAsChild) {
                        reloadCatalogDelegate?.removeOrderLine(position)
                    }

                    dismiss()
                })
            }
            dialogAlert.show()
        }
    }

    /**
     * Turns displayed text into a number by removing the grouping separator and replacing
     * CFSeparator.comma with CFSeparator.point. Unparsable or empty text gives 0.0, which the
     * callers treat as no quantity.
     */
    private fun getDoubleFromText(text: String): Double {
        return text.replace(UserSettings.groupingSeparator().stringValue, "", false)
            .replace(CFSeparator.comma.stringValue, CFSeparator.point.stringValue, false)
            .toDoubleOrNull() ?: 0.0
    }

    //Change dialog size depending on the screen size and orientation.
    private fun resizeView(newConfig: Configuration) {
        // Large and extra-large screens get a floating dialog sized from the display. For example,
        // a 2000 px wide landscape display gives a width of 1200 px. All other screens fill the
        // window.
        if (((newConfig.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) || ((newConfig.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        ) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val width = (requireContext().resources.displayMetrics.widthPixels * 0.6).roundToInt()
                val height = (requireContext().resources.displayMetrics.heightPixels * 0.9).roundToInt()
                dialog?.window?.setLayout(width, height)
            } else {
                val width = (requireContext().resources.displayMetrics.widthPixels * 0.8).roundToInt()
                val height = (requireContext().resources.displayMetrics.heightPixels * 0.7).roundToInt()
                dialog?.window?.setLayout(width, height)
            }
        } else {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    //Change status bar color
    private fun changeStatusBarColor() {
        // The flag lets the dialog window paint its own status bar, so the colour set below takes
        // effect.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.statusBarColor = resources.getColor(
            R.color.tertiaryBackgroundColor,
            requireContext().theme
        )
    }

    /**
     * Re-applies the size rules so the dialog follows rotation without being rebuilt.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resizeView(newConfig)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding with the view so it is not held after the view is gone.
        _binding = null
    }
    //endregion
}
