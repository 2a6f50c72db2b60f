/*
 * Shows a dialog listing a product's prices per price list, with a price column and three discount
 * columns, from whatever the catalog controller returns for that product. If an order line was
 * passed in, tapping a row finds that row's price list and the line's product and asks the cart
 * controller to reprice the line with that list, using the quantity that matches the product's
 * work unit. On success the dialog closes and the listener is told; on failure an alert shows the
 * result message. A long press on a row opens a one-item popup that opens a detail dialog for that
 * price list line. The view binding exists only between onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.cart.modifyPriceList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import java.util.Locale
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.VolumeDiscountsFragmentBinding
import net.alvedor.repcamp.domain.company.AddLineResultType
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.domain.company.PriceListLine
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.ui.cart.modifyPriceList.adapter.CartLinePriceListAdapter
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDrawable

/**
 * The product is used only to load the rows. With a null orderLine the dialog is view-only: taps
 * do nothing and long presses are not consumed.
 */
class CartLinePriceListFrg(
	var product: Product,
	var orderLine: OrderLine?,
	val listener: CartLinePriceListInterface?
) : FormDialogFragment() {
	companion object {
		val TAG = "CartLinePriceListFrg"
	}
	
	private var _binding: VolumeDiscountsFragmentBinding? = null
	/**
	 * Returns null once the view is destroyed, so every binding?.… call after that does nothing
	 * instead of failing.
	 */
	private val binding get() = _binding
	
	lateinit var adapter: CartLinePriceListAdapter
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		// The style has to be set in onCreate, before the dialog is built, for it to take effect.
		setStyle(STYLE_NORMAL, R.style.DialogStyle)
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		dialog?.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
		_binding = VolumeDiscountsFragmentBinding.inflate(inflater, container, false)
		return binding?.root
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		binding?.info?.visibility = View.VISIBLE
		
		setToolbar()
		setHeader()
		loadData()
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
		// With an order line the list is for choosing a list, so the title asks for a selection;
		// otherwise it only shows prices.
		binding?.toolbar?.title = if (orderLine != null)
			getString(R.string.Select_Price_List)
		else
			getString(R.string.Price_Lists_Prices)
		binding?.toolbar?.setTitleTextColor(
			resources.getColor(
				R.color.fontColor,
				requireContext().theme
			)
		)
	}
	
	private fun setHeader() {
		binding?.header?.fromTitle?.text = getString(R.string.Price_list).uppercase(Locale.ROOT)
		binding?.header?.priceTitle?.text = getString(R.string.Price).uppercase(Locale.ROOT)
		binding?.header?.disc1Title?.text = getString(R.string.Disc).uppercase(Locale.ROOT) + " 1"
		binding?.header?.disc2Title?.text = getString(R.string.Disc).uppercase(Locale.ROOT) + " 2"
		binding?.header?.disc3Title?.text = getString(R.string.Disc).uppercase(Locale.ROOT) + " 3"
	}
	
	private fun loadData() {
		val priceListPrices = CatalogController.sharedInstance().getPriceListPrices(product)
		adapter = CartLinePriceListAdapter(requireContext(), priceListPrices)
		binding?.list?.adapter = adapter
		
		binding?.list?.setOnItemClickListener { parent, view, position, id ->
			val priceListLine = priceListPrices[position]
			val priceList = CartController.sharedInstance().getPriceListByGUID(priceListLine.priceListGUID)
			if (orderLine != null && priceList != null) {
				// This local product shadows the constructor's product. It is looked up from the
				// order line's GUID, so repricing uses the line's own product.
				val product =
					CatalogController.sharedInstance().findProductByGUID(orderLine!!.productGUID)
				if (product != null) {
					// The quantity follows the product's work unit. For example, a stock-unit
					// product passes quantityStock, and a billing-unit product passes
					// quantityBilling.
					val quantite = when (product.workUnit) {
						ProductWorkUnit.stock -> orderLine!!.quantityStock
						ProductWorkUnit.billing -> orderLine!!.quantityBilling
					}
					
					val addLineResult =
						CartController.sharedInstance().manuallyAlterPriceList(
							orderLine!!,
							product,
							quantite,
							priceList
						)
					if (addLineResult.type == AddLineResultType.succes) {
						// The dialog is dismissed before the listener runs, so the listener
						// receives the updated order line after the picker is gone.
						dialog?.dismiss()
						listener?.didModifyConditionsBySelectingPriceList(orderLine!!)
					}
					else {
						GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), addLineResult.message)
					}
				}
			}
		}
		binding?.list?.setOnItemLongClickListener { parent, view, position, id ->
			
			val priceListLine = priceListPrices[position]
			val priceList = CartController.sharedInstance().getPriceListByGUID(priceListLine.priceListGUID)
			if (orderLine != null && priceList != null) {
				val product =
					CatalogController.sharedInstance().findProductByGUID(orderLine!!.productGUID)
				if (product != null) {
					showPopupMenu(view, product, priceList, priceListPrices[position])
					
					// Returning true consumes the long press, so releasing it does not also fire
					// the item click and reprice the line.
					return@setOnItemLongClickListener true
				}
			}
			false
		}
	}
	
	private fun showPopupMenu(
		view: View,
		product: Product,
		priceList: PriceList,
		priceListLine: PriceListLine
	) {
		val popupMenu = CustomPopUp(requireContext(), view, R.style.PopupMenuWithStartMarginStyle)
		popupMenu.menuInflater.inflate(R.menu.empty_toolbar, popupMenu.menu)
		// The item is added with id 0 and then fetched again with findItem(0) so its icon and
		// click handler can be set.
		popupMenu.menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.More_info))
		val settingsItem = popupMenu.menu.findItem(0)
		settingsItem.icon = getDrawable(R.drawable.info_icon)
		settingsItem.icon?.setTint(requireContext().getColor(R.color.fontColor))
		
		settingsItem.setOnMenuItemClickListener {
			val fragment = CartLinePriceListDetailFrg(product.code, priceList, priceListLine)
			val transaction = parentFragmentManager.beginTransaction()
			// This uses the parent fragment manager, so the detail dialog opens on top while this
			// dialog stays open.
			fragment.show(transaction, CartLinePriceListDetailFrg.TAG)
			true
		}
		
		popupMenu.show()
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		// Dropping the binding lets the destroyed view hierarchy be freed while the fragment
		// itself may still be alive.
		_binding = null
	}
	
	interface CartLinePriceListInterface {
		fun didModifyConditionsBySelectingPriceList(orderLine: OrderLine)
	}
}
