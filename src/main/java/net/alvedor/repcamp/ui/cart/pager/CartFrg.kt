/*
 * Runs the cart screen for the order that the CartController singleton holds as current. With no
 * current order it shows an empty state and a floating menu for starting an order or a quote. With
 * an order it shows a two-tab pager with main information and lines. The options menu is built
 * through MenuProvider and depends on the `selecting` flag: line actions appear while lines are
 * selected, order actions otherwise, and each invalidateOptionsMenu call rebuilds it. Child
 * dialogs receive this fragment as their callback and call back to reload the lines tab, refresh
 * the subtotal, or detach and reattach the whole fragment. Closing an order goes through
 * OrderReviewPreviewFrg, which calls presentPDFVisor to save and send the order and then clear the
 * cart.
 */
package net.alvedor.repcamp.ui.cart.pager

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.core.view.MenuCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import androidx.lifecycle.Lifecycle
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OrderQuoteHistoryController
import net.alvedor.repcamp.databinding.CartFragmentBinding
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.AddLineResultType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.quickActions.QuickActionsAccountsPagerFrg
import net.alvedor.repcamp.ui.accounts.quickActions.ShouldReloadCart
import net.alvedor.repcamp.ui.cart.address.list.CartAddressPager
import net.alvedor.repcamp.ui.cart.closeOrder.OrderReviewPreviewFrg
import net.alvedor.repcamp.ui.cart.comments.CartCommentsFrg
import net.alvedor.repcamp.ui.cart.fastIntro.CatalogFastIntroFrg
import net.alvedor.repcamp.ui.cart.modifyDiscPrice.CartLineModifyConditionsFrg
import net.alvedor.repcamp.ui.cart.modifyPriceList.CartLinePriceListFrg
import net.alvedor.repcamp.ui.cart.total.CartTotalsFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.fab.FloatingActionButtonExtension
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsFrg
import net.alvedor.repcamp.ui.generic.manageDrafts.ManageDraftsType
import net.alvedor.repcamp.ui.generic.oneTimeCustomer.OneTimeCustomerForm
import net.alvedor.repcamp.ui.generic.pdfViewer.PdfViewerFrg
import net.alvedor.repcamp.ui.notes.pager.CartWorkorderNotesPagerFrg
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.setTitleColor
import java.util.Locale

/**
 * Each interface here is the callback of a child screen, and every child is created with `this`,
 * so all refreshes come back through the override methods at the end of the class.
 */
class CartFrg : Fragment(), MenuProvider, OrderReviewPreviewFrg.OrderCloseReviewDelegate,
    ShouldReloadCart, CartAddressPager.ReloadCart, CartLinesFrg.CartLinesInterface,
    CartMainInfoFrg.OrderMainInfoInterface,
    CartCommentsFrg.ShouldReload,
    OneTimeCustomerForm.ShouldReload,
    CartWorkorderNotesPagerFrg.ShouldReloadCart,
    CatalogFastIntroFrg.CatalogFastIntroInterface,
    CartLineModifyConditionsFrg.CartLineModifyConditionsInterface,
    CartLinePriceListFrg.CartLinePriceListInterface {

    /**
     * Cached copy of the order. initObjects loads it from the controller only while it is null, so
     * an order set by reloadOrder is kept. Saving or removing replaces it with an empty Order()
     * rather than null, so initObjects will not reload it afterwards.
     */
    var order: Order? = null
    /**
     * Set from the order's customerInformation in initObjects. It supplies the GUID for the notes
     * dialog and the customer check for the change-type menu item.
     */
    var account: Account? = null
    private var _binding: CartFragmentBinding? = null
    /**
     * Null between onDestroyView and the next onCreateView, so every access below uses a safe call
     * and does nothing while the view is gone.
     */
    private val binding: CartFragmentBinding? get() = _binding
    /**
     * Created only in setViewPager, when a current order exists. reloadViewPager and
     * deselectAndRestartToolbar call it through safe calls, so they do nothing when no order is
     * open.
     */
    var cartLinesFrg: CartLinesFrg? = null
    /**
     * Set by the lines tab through changeSelecting and cleared by deselectAndRestartToolbar.
     * onCreateMenu reads it to choose between the line-action menu and the order-action menu.
     */
    var selecting: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = CartFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuHost: MenuHost = requireActivity()
        // Binding the provider to viewLifecycleOwner with RESUMED adds the menu items only while
        // the view is resumed and removes them when the view is destroyed, so reloadView's
        // detach/attach does not leave duplicate items.
        menuHost.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        (activity as MainActivity).supportActionBar?.title = (getString(R.string.Cart))
        initViews()
        setFabMenu()
        // initObjects must run before setViewPager, because setViewPager builds the tabs only when
        // `order` is non-null and initObjects is where the order is first loaded.
        initObjects()
        initListeners()
        setViewPager()
    }

    /**
     * Chooses between cart mode and empty mode from whether the controller has a current order.
     * This runs again on every reattach and whenever a child calls shouldReload.
     */
    private fun initViews() {
        if (CartController.sharedInstance().existsCurrentOrder()) {
            binding?.fab?.visibility = View.GONE
            binding?.emptyView?.visibility = View.GONE
            binding?.toolbarLayout?.visibility = View.VISIBLE
            binding?.toolbarLayout?.visibility = View.VISIBLE
        } else {
            binding?.fab?.visibility = View.VISIBLE
            binding?.emptyView?.visibility = View.VISIBLE
            // The empty-state button only opens the floating menu, and that menu gets buttons only
            // for these two permissions, so the button is hidden when the user holds neither
            // permission.
            binding?.emptyButtonTitle?.visibility =
                if (LoginController.sharedInstance()
                        .hasPermissions(Permission.order_Create) || LoginController.sharedInstance()
                        .hasPermissions(Permission.quote_Create)
                ) View.VISIBLE
                else View.GONE
            binding?.toolbarLayout?.visibility = View.GONE
            binding?.toolbarLayout?.visibility = View.GONE
        }
        // The notes button needs a current order and at least one note flagged with an order
        // alert, either on the account or on a product.
        binding?.notes?.visibility =
            if (CartController.sharedInstance()
                    .existsCurrentOrder() && (CartController.sharedInstance().hasNotesWithOrderAlert(
                    NoteRelatedEntity.account
                ) || CartController.sharedInstance().hasNotesWithOrderAlert(NoteRelatedEntity.product))
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    private fun setFabMenu() {
        // Existing buttons are cleared first, so calling this again cannot add the same buttons
        // twice.
        binding?.fab?.setClosedOnTouchOutside(true)
        binding?.fab?.removeAllMenuButtons()
        if (LoginController.sharedInstance().hasPermissions(Permission.order_Create)) {
            val button = FloatingActionButtonExtension(requireContext())
            button.addIcon(getString(R.string.New_order), R.drawable.create_order_icon)
            button.setOnClickListenerWithDebounce {
                // Opens the account picker for a new order on the main account master type. This
                // fragment is passed in, and it implements the ShouldReloadCart interface from the
                // picker's package.
                val frg = QuickActionsAccountsPagerFrg(
                    OrderType.order,
                    false,
                    false,
                    AccountMasterType.main,
                    this
                )
                val ft = parentFragmentManager.beginTransaction()
                frg.show(ft, "QuickActionsAccountsListFrg")
                // Closes the floating menu without animation once the picker dialog is shown.
                binding?.fab?.close(false)
            }

            binding?.fab?.addMenuButton(button)
        }
        // Same flow as above, but the picker is opened for OrderType.quote and needs quote_Create.
        if (LoginController.sharedInstance().hasPermissions(Permission.quote_Create)) {
            val button = FloatingActionButtonExtension(requireContext())
            button.addIcon(getString(R.string.New_quote), R.drawable.create_order_icon)
            button.setOnClickListenerWithDebounce {
                val frg = QuickActionsAccountsPagerFrg(
                    OrderType.quote,
                    false,
                    false,
                    AccountMasterType.main,
                    this
                )
                val ft = parentFragmentManager.beginTransaction()
                frg.show(ft, "QuickActionsAccountsListFrg")
                binding?.fab?.close(false)
            }

            binding?.fab?.addMenuButton(button)
        }
    }

    /**
     * Keeps an order that is already set and otherwise loads the current one. The review-and-close
     * button is enabled and coloured colorPrimary only when the order's linesCursor is non-null.
     * Otherwise it is disabled and coloured fontColorSoft.
     */
    internal fun initObjects() {
        order = order ?: CartController.sharedInstance().getCurrentOrder()

        if (CartController.sharedInstance().existsCurrentOrder()) {
            order?.let {
                account = it.customerInformation
                binding?.reviewAndClose?.backgroundTintList = ColorStateList.valueOf(
                    requireContext().getColor(
                        if (it.linesCursor != null) {
                            R.color.colorPrimary
                        } else {
                            R.color.fontColorSoft
                        }
                    )
                )
                binding?.reviewAndClose?.isEnabled = it.linesCursor != null
            }
        }
        // The subtotal is refreshed even when there is no current order, so that the text is
        // cleared.
        setSubtotalString()
    }

    private fun setSubtotalString() {
        // Uses the controller's already formatted currentOrderSubTotal, or an empty string when
        // there is no current order.
        binding?.totals?.text = if (CartController.sharedInstance().existsCurrentOrder()) {
            CartController.sharedInstance().currentOrderSubTotal
        } else ""
    }

    private fun initListeners() {
        binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
            // Opens the floating menu with animation, which offers whichever new-order and
            // new-quote buttons setFabMenu added.
            binding?.fab?.open(true)
        }
        binding?.notes?.setOnClickListenerWithDebounce {
            // An empty GUID is passed when no account is loaded.
            val accGUID = account?.GUID ?: ""
            val frg = CartWorkorderNotesPagerFrg(accGUID, false, this)
            val ft = parentFragmentManager.beginTransaction()
            frg.show(ft, "QuickActionsAccountsListFrg")
        }
        binding?.totals?.setOnClickListenerWithDebounce {
            showTotals()
        }
        // The checks run in this order: customer fiscal name, then invoicing address, then
        // shipping address. Only the first failing check shows its alert. Nothing happens when
        // `order` is null.
        binding?.reviewAndClose?.setOnClickListenerWithDebounce {
            if (order != null) {
                order?.customerInformation?.let {
                    // A customer with an empty fiscalName stops the flow with an alert whose Add
                    // customer button runs CartFrgOneTimeCustomerAction.
                    if (it.fiscalName.isEmpty()) {
                        val alert = CustomAlertDialog(requireContext())
                        alert.setTitle(getString(R.string.Oops))
                        alert.setMessage(getString(R.string.Customer_cant_be_empty))
                        alert.cancelButton(getString(R.string.Cancel), callback = CartFrgNoOpAction)
                        alert.negativeButton(
                            getString(R.string.Add_customer),
                            callback = CartFrgOneTimeCustomerAction(this)
                        )
                        alert.show()
                        // Leaves only the click lambda, so the address checks below are skipped.
                        return@setOnClickListenerWithDebounce
                    }
                }

                // Both addresses are required before the order can be reviewed
                order = CartController.sharedInstance().getCurrentOrder()
                // Requires that the reloaded order and both of its addresses are non-null. An
                // address that is only whitespace counts as empty because of trim().
                if (order!!.shippingAddress!!.address.trim().isNotEmpty()
                    && order!!.paymentAddress!!.address.trim().isNotEmpty()) {
                    // When both addresses are filled, opens the review screen with this fragment
                    // as its OrderCloseReviewDelegate. The review screen later calls
                    // presentPDFVisor.
                    val frg =
                        OrderReviewPreviewFrg(
                            this
                        )
                    (activity as MainActivity).replaceFragment(
                        frg,
                        true,
                        shouldOpenDrawer = false
                    )
                } else if (order!!.paymentAddress!!.address.trim().isEmpty()) {
                    val alert = CustomAlertDialog(requireContext())
                    alert.setTitle(getString(R.string.Oops))
                    alert.setMessage(getString(R.string.Invoicing_address_cant_be_empty))
                    alert.cancelButton(getString(R.string.Cancel), callback = CartFrgNoOpAction)
                    alert.positiveButton(getString(R.string.Add_invoicing_address), callback = CartFrgPaymentAddressAction(this))
                    alert.show()
                } else if (order!!.shippingAddress!!.address.trim().isEmpty()) {
                    val alert = CustomAlertDialog(requireContext())
                    alert.setTitle(getString(R.string.Oops))
                    alert.setMessage(getString(R.string.Shipping_address_cant_be_empty))
                    alert.cancelButton(getString(R.string.Cancel), callback = CartFrgNoOpAction)
                    alert.positiveButton(getString(R.string.Add_shipping_address), callback = CartFrgShippingAddressAction(this))
                    alert.show()
                }
            }
        }
    }

    /**
     * Loads the current customer's addresses with one set of flags for payment and another for
     * shipping, then reports whether any of them has the same GUID as the given address. Any other
     * AddressType gives an empty list, so the result is false.
     */
    internal fun isDefaultAccountAddress(address: Address, addType: AddressType): Boolean {
        val result = if (addType == AddressType.payment) {
            CartController.sharedInstance().getAddresses(
                CartController.sharedInstance().currentOrderCustomerGUID,
                true
            )
        } else if (addType == AddressType.shipping) {
            CartController.sharedInstance().getAddresses(
                CartController.sharedInstance().currentOrderCustomerGUID,
                false, true
            )
        } else ArrayList()

        for (currentAddress in result) {
            if (currentAddress.GUID == address.GUID) return true
        }

        return false
    }

    /**
     * Both checks come before the non-null assertion on the order passed to the totals dialog.
     * When there is no order, tapping the totals text does nothing.
     */
    private fun showTotals() {
        if (CartController.sharedInstance().existsCurrentOrder()
            && CartController.sharedInstance().getCurrentOrder() != null
        ) {
            val frg =
                CartTotalsFrg(
                    CartController.sharedInstance().getCurrentOrder()!!
                )
            val ft = parentFragmentManager.beginTransaction()
            frg.show(ft, CartTotalsFrg.TAG)
        }
    }

    /**
     * Clears the current order, resets the catalog filter to its defaults and puts an empty Order
     * in `order`, so initObjects will not reload the old one. It then refreshes the lines and the
     * view and empties the back stack. It uses clearCurrentOrder, while removeOrder uses
     * removeCurrentOrder.
     */
    private fun saveOrder() {
        if (CartController.sharedInstance().existsCurrentOrder()) {
            if (CartController.sharedInstance().existsCurrentOrder()) {
                CustomToast.make(
                    requireContext(),
                    getString(R.string.Draft_saved),
                    Toast.LENGTH_LONG
                )
                CartController.sharedInstance().clearCurrentOrder()
                CatalogController.sharedInstance().filter.restoreDefaults()
                order = Order()
                reloadViewPager()
                reloadView()
                // With a null name and POP_BACK_STACK_INCLUSIVE, every back-stack entry is popped.
                parentFragmentManager.popBackStackImmediate(null, POP_BACK_STACK_INCLUSIVE)
            }
        }
    }

    /**
     * Nothing is deleted until the user presses Remove. Cancel runs the no-op action. The Remove
     * lambda repeats the save flow's reset steps but calls removeCurrentOrder.
     */
    private fun removeOrder() {
        val alert = CustomAlertDialog(requireContext())
        alert.setTitle(requireContext().getString(R.string.Hey))
        alert.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this_draft))
        alert.cancelButton(getString(R.string.Cancel), callback = CartFrgNoOpAction)
        alert.negativeButton(getString(R.string.Remove), callback = {
            if (CartController.sharedInstance().existsCurrentOrder()) {
                if (CartController.sharedInstance().existsCurrentOrder()) {
                    CustomToast.make(
                        requireContext(),
                        getString(R.string.order_removed_correctly).capitalized(),
                        Toast.LENGTH_LONG
                    )
                    CartController.sharedInstance().removeCurrentOrder()
                    CatalogController.sharedInstance().filter.restoreDefaults()
                    order = Order()
                    reloadViewPager()
                    reloadView()
                    parentFragmentManager.popBackStackImmediate(null, POP_BACK_STACK_INCLUSIVE)
                }
            }
        })
        alert.show()
    }

    /**
     * Reads the price, discount and price-list permissions for the order's type: quote_* for
     * quotes and order_* for orders. A null order or any other type leaves all three false, which
     * hides every line-editing item.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        var modifyDisc = false
        var modifyPrice = false
        var modifyPriceList = false

        if (order?.type == OrderType.quote) {
            modifyPrice = LoginController.sharedInstance()
                .hasPermissions(Permission.quote_Price)
            modifyDisc = LoginController.sharedInstance()
                .hasPermissions(Permission.quote_Discount)
            modifyPriceList = LoginController.sharedInstance()
                .hasPermissions(Permission.quote_Price_List)
        } else if (order?.type == OrderType.order) {
            modifyPrice =
                LoginController.sharedInstance().hasPermissions(Permission.order_Price)
            modifyDisc =
                LoginController.sharedInstance().hasPermissions(Permission.order_Discount)
            modifyPriceList =
                LoginController.sharedInstance().hasPermissions(Permission.order_Price_List)
        }
        // Turns on dividers between the menu resource's item groups.
        MenuCompat.setGroupDividerEnabled(menu, true)
        (activity as MainActivity).setMenuButtonAsBackButton(
            shouldShowBackButton = false
        )
        menuInflater.inflate(R.menu.cart_navigation_menu, menu)
        val iconRemoveSelectedLines = menu.findItem(R.id.remove_lines_selected)
        // Every icon is tinted with fontColor except the remove item, whose icon and title are
        // both shown in dynamicRed.
        iconRemoveSelectedLines.icon?.setTint(requireContext().getColor(R.color.fontColor))
        val iconAddComment = menu.findItem(R.id.add_related_comment)
        val iconChangeOriginal = menu.findItem(R.id.reset_original_price)
        val iconModifyConditions = menu.findItem(R.id.modify_price)
        val iconModifyPriceList = menu.findItem(R.id.modify_price_list)
        val iconGoCatalog = menu.findItem(R.id.go_to_catalog)
        iconGoCatalog.icon?.setTint(requireContext().getColor(R.color.fontColor))
        val orderComments = menu.findItem(R.id.comment)
        orderComments.icon?.setTint(requireContext().getColor(R.color.fontColor))
        val fastIntro = menu.findItem(R.id.fast_intro)
        fastIntro.icon?.setTint(requireContext().getColor(R.color.fontColor))
        val manageDrafts = menu.findItem(R.id.manage_drafts)
        manageDrafts.icon?.setTint(requireContext().getColor(R.color.fontColor))
        val changeToQuote = menu.findItem(R.id.change_to_quote)
        changeToQuote.icon?.setTint(requireContext().getColor(R.color.fontColor))
        val saveForLater = menu.findItem(R.id.save_for_later)
        saveForLater.icon?.setTint(requireContext().getColor(R.color.fontColor))
        val itemRemove = menu.findItem(R.id.remove)
        itemRemove.icon?.setTint(requireContext().getColor(R.color.dynamicRed))
        itemRemove.setTitleColor(requireContext(), R.color.dynamicRed)
        val resid1 = menu.findItem(R.id.apply_tasa_1)
        resid1.icon?.setTint(requireContext().getColor(R.color.fontColor))
        val resid2 = menu.findItem(R.id.apply_tasa_2)
        resid2.icon?.setTint(requireContext().getColor(R.color.fontColor))
        // Selection mode shows only the line actions and hides every order-level item.
        if (selecting) {
            iconRemoveSelectedLines.isVisible = true
            // Lines whose code is "*" are skipped. The first remaining selected line decides
            // whether the comment item reads Edit or Add.
            val orderLine = order?.lines?.firstOrNull { it.isSelectedList && it.code != "*" }
            val orderLineRelatedComment =
                orderLine?.let { CartController.sharedInstance().findRelatedComment(it.id) }
            iconAddComment.title =
                getString(
                    if (orderLineRelatedComment != null) R.string.Edit_related_comment
                    else R.string.Add_related_comment
                )
            // countSelectedLines is true only when exactly one line is selected in total.
            // countSelectedLinesNotSum is true only when exactly one selected line has a code
            // other than "*". For example, one "*" line plus one normal line gives 2 and 1, so the
            // comment and modify items stay hidden.
            val countSelectedLines =
                order?.lines?.filter { line -> line.isSelectedList }?.size == 1
            val countSelectedLinesNotSum =
                order?.lines?.filter { line -> line.isSelectedList && line.code != "*" }?.size == 1
            // Together with countSelectedLines, the reset item appears only when the single
            // selected line is a non-"*" line with modifiedPrice set.
            val countModifiedPriceLines =
                order?.lines?.filter { line -> line.isSelectedList && line.code != "*" && line.modifiedPrice }?.size == 1

            iconAddComment.isVisible =
                countSelectedLines && countSelectedLinesNotSum
            // The title reads Modify_Discount only when discount is allowed and price is not.
            // Price only, or both allowed, gives Modify_Price. Example: modifyPrice=false and
            // modifyDisc=true gives Discount.
            iconModifyConditions.title =
                getString(
                    if (!modifyPrice && modifyDisc) R.string.Modify_Discount
                    else R.string.Modify_Price
                )
            iconModifyConditions.isVisible =
                (modifyDisc || modifyPrice) && countSelectedLines && countSelectedLinesNotSum
            iconModifyPriceList.isVisible =
                modifyPriceList && countSelectedLines && countSelectedLinesNotSum
            iconChangeOriginal.isVisible = countSelectedLines && countModifiedPriceLines
            orderComments.isVisible = false
            manageDrafts.isVisible = false
            fastIntro.isVisible = false
            changeToQuote.isVisible = false
            iconGoCatalog.isVisible = false
            saveForLater.isVisible = false
            itemRemove.isVisible = false
            resid1.isVisible = false
            resid2.isVisible = false
            (requireActivity() as MainActivity).binding.appBarMain.toolbar.setNavigationIcon(R.drawable.left_icon)
            val icon =
                (requireActivity() as MainActivity).binding.appBarMain.toolbar.navigationIcon
            icon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
            (requireActivity() as MainActivity).binding.appBarMain.toolbar.setNavigationOnClickListener {
                deselectAndRestartToolbar()
            }
        } else {
            iconRemoveSelectedLines.isVisible = false
            iconAddComment.isVisible = false
            iconModifyConditions.isVisible = false
            iconChangeOriginal.isVisible = false
            iconModifyPriceList.isVisible = false
            // Each tasa item needs a current order, the alvedor integration and both of its user
            // settings.
            resid1.isVisible = CartController.sharedInstance().existsCurrentOrder() &&
                    UserSettings.integrationType() == IntegrationType.alvedor &&
                    UserSettings.aplicarResidus1()  &&
                    UserSettings.controlAplicacióClientResidus1()
            resid2.isVisible = CartController.sharedInstance().existsCurrentOrder() &&
                    UserSettings.integrationType() == IntegrationType.alvedor &&
                    UserSettings.aplicarResidus2()  &&
                    UserSettings.controlAplicacióClientResidus2()
            // Each title shows the opposite of the order's current flag: a value of 1 gives the
            // No_aplicar title, and any other value gives the Aplicar title. This matches the
            // toggle in onMenuItemSelected.
            resid1.title = getString(
                if (order?.aplicarKrTasa1 == 1) R.string.No_aplicar_tasa_1 else R.string.Aplicar_tasa_1
            )
            resid2.title = getString(
                if (order?.aplicarKrTasa2 == 1) R.string.No_aplicar_tasa_2 else R.string.Aplicar_tasa_2
            )

            // Save, remove and fast intro all need a current order. The catalog shortcut is shown
            // in every case.
            saveForLater.isVisible = CartController.sharedInstance().existsCurrentOrder()
            itemRemove.isVisible = CartController.sharedInstance().existsCurrentOrder()
            iconGoCatalog.isVisible = true
            fastIntro.isVisible = CartController.sharedInstance().existsCurrentOrder()
            // Manage drafts appears only while the cart is empty and the history controller
            // reports drafts.
            manageDrafts.isVisible =
                OrderQuoteHistoryController.hasDrafts(
                    null,
                    CartController.sharedInstance().currentOrderID
                ) && !CartController.sharedInstance().existsCurrentOrder()
            if (CartController.sharedInstance().existsCurrentOrder()) {
                orderComments.isVisible = true
                // Expanding the negation, the item is visible when the order type is order and the
                // user holds quote_Create, or the type is quote and the user holds order_Create,
                // and in both cases the account is a customer. Example: type order without
                // quote_Create gives hidden.
                changeToQuote.isVisible = (((order?.type != OrderType.order || !LoginController.sharedInstance()
                    .hasPermissions(Permission.quote_Create)) && (order?.type != OrderType.quote || !LoginController.sharedInstance()
                    .hasPermissions(Permission.order_Create)))).not() &&
                        account?.entityType == AccountType.customer
                // The title uses the same conditions as the handler for R.id.change_to_quote
                // below. If neither branch matches, the title set in the menu resource is kept.
                if (order?.type == OrderType.order
                    && LoginController.sharedInstance().hasPermissions(Permission.quote_Create) &&
                    CartController.sharedInstance().existsCurrentOrder()
                )
                    changeToQuote.title = getString(R.string.change_to_quotation)
                else if (order?.type == OrderType.quote && order?.customerInformation?.entityType == AccountType.customer
                    && LoginController.sharedInstance().hasPermissions(Permission.order_Create) &&
                    CartController.sharedInstance().existsCurrentOrder()
                )
                    changeToQuote.title = getString(R.string.change_to_order)

            } else {
                orderComments.isVisible = false
                changeToQuote.isVisible = false
            }
        }
    }

    /**
     * Returns true for every handled id and false otherwise, so other menu providers and the
     * activity can handle the remaining items.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.add_related_comment -> {
                // The line actions start from the first selected non-"*" line. They then ask the
                // controller for the current order's lines with that productGUID and use the first
                // one it returns.
                val orderLine = order?.lines?.firstOrNull { it.isSelectedList && it.code != "*" }
                orderLine?.let { line ->
                    CartController.sharedInstance().getOrderLinesForCurrentOrder(line.productGUID)
                        .firstOrNull()?.let {
                            // Selection is ended before the dialog opens, which restores the
                            // toolbar title and rebuilds the menu.
                            deselectAndRestartToolbar()
                            val orderLineRelatedComment =
                                CartController.sharedInstance().findRelatedComment(it.id)
                            // Passes the related comment, if any, the line, and the order's
                            // comments, falling back to an empty string when there is no current
                            // order.
                            val frg =
                                CartCommentsFrg(
                                    orderLineRelatedComment,
                                    it,
                                    CartController.sharedInstance().getCurrentOrder()?.comments ?: "",
                                    this
                                )
                            val ft = parentFragmentManager.beginTransaction()
                            frg.show(ft, CartCommentsFrg.TAG)
                        }
                }
            }
            R.id.apply_tasa_1 -> {
                order?.let {
                    // Toggles between 0 and 1, and any value other than 1 becomes 1. Examples:
                    // 0→1, 1→0, 2→1. The new value is saved through the controller, or 0 is saved
                    // when there is no order, and the menu is rebuilt to update the title.
                    it.aplicarKrTasa1 = if (it.aplicarKrTasa1 == 1) {
                        0
                    } else {
                        1
                    }
                }
                CartController.sharedInstance().setAplicarTasa1(order?.aplicarKrTasa1 ?: 0)
                requireActivity().invalidateOptionsMenu()
            }
            R.id.apply_tasa_2 -> {
                order?.let {
                    it.aplicarKrTasa2 = if (it.aplicarKrTasa2 == 1) {
                        0
                    } else {
                        1
                    }
                }
                CartController.sharedInstance().setAplicarTasa2(order?.aplicarKrTasa2 ?: 0)
                requireActivity().invalidateOptionsMenu()
            }
            R.id.modify_price -> {
                val orderLine = order?.lines?.firstOrNull { it.isSelectedList && it.code != "*" }
                orderLine?.let { line ->
                    CartController.sharedInstance().getOrderLinesForCurrentOrder(line.productGUID)
                        .firstOrNull()?.let {
                            deselectAndRestartToolbar()
                            // The order type is passed along. When the dialog finishes it calls
                            // didModifyConditions, which refreshes the lines and the subtotal.
                            CartLineModifyConditionsFrg(
                                it,
                                order?.type,
                                this
                            ).show(
                                parentFragmentManager.beginTransaction(),
                                CartLineModifyConditionsFrg.TAG
                            )
                        }
                }
            }
            R.id.modify_price_list -> {
                val orderLine = order?.lines?.firstOrNull { it.isSelectedList && it.code != "*" }
                orderLine?.let { line ->
                    CartController.sharedInstance().getOrderLinesForCurrentOrder(line.productGUID)
                        .firstOrNull()?.let {
                            // The product must be found in the catalog. Otherwise nothing happens
                            // and selection mode stays active.
                            CatalogController.sharedInstance()
                                .findProductByGUID(it.productGUID)?.let { p ->
                                    deselectAndRestartToolbar()
                                    CartLinePriceListFrg(
                                        p,
                                        it,
                                        this
                                    ).show(
                                        parentFragmentManager.beginTransaction(),
                                        CartLinePriceListFrg.TAG
                                    )
                                }
                        }
                }
            }
            R.id.reset_original_price -> {
                val orderLine = order?.lines?.firstOrNull { it.isSelectedList && it.code != "*" }
                orderLine?.let { line ->
                    CartController.sharedInstance().getOrderLinesForCurrentOrder(line.productGUID)
                        .firstOrNull()?.let {
                            CatalogController.sharedInstance()
                                .findProductByGUID(it.productGUID)?.let { p ->
                                    deselectAndRestartToolbar()
                                    // The quantity used matches the product's work unit: the stock
                                    // quantity for stock and the billing quantity for billing.
                                    val units = when (p.workUnit) {
                                        ProductWorkUnit.stock -> {
                                            it.quantityStock
                                        }
                                        ProductWorkUnit.billing -> {
                                            it.quantityBilling
                                        }
                                    }
                                    // The lines and subtotal are refreshed only when the
                                    // controller reports success. Any other result type is dropped
                                    // without a message.
                                    if (CartController.sharedInstance().manuallyAlterPriceToItsOriginalValues(
                                            it, p, units
                                        ).type == AddLineResultType.succes
                                    ) {
                                        reloadViewPager()
                                        setSubtotalString()
                                    }
                                }
                        }
                }
            }
            R.id.remove_lines_selected -> {
                // The lines are taken from the lines tab's adapter items rather than from
                // order.lines. Nothing happens if that tab or its adapter does not exist.
                val linesSelected = cartLinesFrg?.adapter?.items
                linesSelected?.let { lines ->
                    val linesCount = lines.filter { it.isSelectedList }.size
                    val alert = CustomAlertDialog(requireContext())
                    alert.setTitle(getString(R.string.Hey))
                    // One selected line uses the singular message. Otherwise the count is inserted
                    // as text into the plural message, so 3 selected lines insert "3".
                    val message = if (linesCount == 1) getString(R.string.delete_line_selected)
                    else String.format(getString(R.string.delete_xxxx_lines_selected), "$linesCount")
                    alert.setMessage(message)
                    alert.cancelButton(getString(R.string.Cancel), callback = CartFrgNoOpAction)
                    alert.negativeButton(
                        getString(R.string.Remove),
                        callback = CartFrgRemoveLinesAction(lines, this)
                    )
                    alert.show()
                }
            }
            R.id.comment -> {
                // An empty OrderLine with a null related line opens the comment dialog for the
                // whole order. order!! assumes an order is present, and this item is shown only
                // when a current order exists.
                val line = OrderLine()
                val frg =
                    CartCommentsFrg(
                        line,
                        null,
                        order!!.comments,
                        this
                    )
                val ft = parentFragmentManager.beginTransaction()
                frg.show(ft, CartCommentsFrg.TAG)
            }
            R.id.fast_intro -> {
                val frg =
                    CatalogFastIntroFrg(
                        this
                    )
                val ft = parentFragmentManager.beginTransaction()
                frg.show(ft, CatalogFastIntroFrg.TAG)
            }
            R.id.save_for_later -> {
                saveOrder()
            }
            R.id.remove -> {
                removeOrder()
            }
            R.id.change_to_quote -> {
                // Same conditions as the menu title. The local type is changed first, then the
                // controller stores the new type with the default "status" aux code for "quote",
                // which must exist.
                if (order?.type == OrderType.order
                    && LoginController.sharedInstance().hasPermissions(Permission.quote_Create) &&
                    CartController.sharedInstance().existsCurrentOrder()
                ) {
                    order?.type = OrderType.quote
                    CartController.sharedInstance().modifyType(
                        CartController.sharedInstance().currentOrderID,
                        OrderType.quote,
                        AuxsRepository.getDefaultAux("quote", "status")!!.code
                    )
                    // The document image flag is reset from the user setting for the new type,
                    // quotes here and orders below.
                    OrderQuoteHistoryController.updateShowImageDocument(
                        CartController.sharedInstance().currentOrderID,
                        UserSettings.shouldShowImageForQuotesDocument().toInt()
                    )
                    // Reattaches the fragment, so the menu, tabs and buttons are rebuilt for the
                    // new type.
                    reloadView()
                    CustomToast.make(
                        requireContext(),
                        getString(R.string.changed_to_quotation_successfully)
                    )

                } else if (order?.type == OrderType.quote && order?.customerInformation?.entityType == AccountType.customer
                    && LoginController.sharedInstance().hasPermissions(Permission.order_Create) &&
                    CartController.sharedInstance().existsCurrentOrder()
                ) {
                    order?.type = OrderType.order
                    CartController.sharedInstance().modifyType(
                        CartController.sharedInstance().currentOrderID,
                        OrderType.order,
                        AuxsRepository.getDefaultAux("order", "status")!!.code
                    )
                    OrderQuoteHistoryController.updateShowImageDocument(
                        CartController.sharedInstance().currentOrderID,
                        UserSettings.shouldShowImageForOrdersDocument().toInt()
                    )
                    reloadView()
                    CustomToast.make(
                        requireContext(),
                        getString(R.string.changed_to_order_successfully)
                    )
                }
            }
            // Replaces this screen with the catalog through MainActivity.
            R.id.go_to_catalog -> {
                val frg = CatalogFrg()
                (activity as MainActivity).replaceFragment(
                    frg,
                    true,
                    shouldOpenDrawer = false
                )
            }
            R.id.manage_drafts -> {
                val frg =
                    ManageDraftsFrg(
                        ManageDraftsType.order
                    )
                val ft = parentFragmentManager.beginTransaction()
                frg.show(ft, ManageDraftsFrg.TAG)
            }

            else -> return false
        }
        return true
    }

    /**
     * Only the lines tab reloads its data. The main-information tab is left as it is.
     */
    private fun reloadViewPager() {
        cartLinesFrg?.loadData()
    }

    /**
     * Builds the two tabs only when a current order exists and `order` is set: main information at
     * index 0 and lines at index 1.
     */
    private fun setViewPager() {
        if (CartController.sharedInstance().existsCurrentOrder() && order != null) {
            // Uses childFragmentManager so the page fragments are nested inside this fragment.
            val adapter = PagerAdapter(childFragmentManager)
            cartLinesFrg =
                CartLinesFrg(
                    null,
                    true,
                    this
                )
            adapter.addFragment(
                CartMainInfoFrg(null, true, this),
                getString(R.string.Main_information)
            )
            adapter.addFragment(cartLinesFrg!!, getString(R.string.Lines))
            binding?.viewPager?.adapter = adapter
            // With save-from-parent disabled, the pager does not restore its previous page after a
            // reattach, so it always opens on the tab set below.
            binding?.viewPager?.isSaveFromParentEnabled = false
            // Index 1 opens the Lines tab first.
            binding?.viewPager?.currentItem = 1
            binding?.pagerBody?.setupWithViewPager(binding?.viewPager)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy. Later calls then reach null
        // through the safe calls.
        _binding = null
    }

    /**
     * The position argument is ignored. Both overloads do a full reload.
     */
    override fun shouldReloadCart(position: Int?) {
        reloadView()
    }

    override fun shouldReloadCart() {
        reloadView()
    }

    /**
     * Detaching destroys the view and attaching creates it again, which reruns onCreateView and
     * onViewCreated and so every init step with the controller's current state. The instance
     * fields survive. The two commits are queued in this order and run asynchronously.
     */
    private fun reloadView() {
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    /**
     * Called by the review screen. saveAndSendOrder reports whether it completed and the saved
     * file path. On success the PDF viewer opens. In every case the cart is then cleared and the
     * back stack popped.
     */
    override fun presentPDFVisor(context: Context, webView: WebView) {
        order?.let { currentOrder ->
            OrderQuoteHistoryController.saveAndSendOrder(
                requireActivity(),
                context,
                currentOrder,
                webView
            ) { complete, filePath ->
                if (complete && filePath != null) {
                    val orderType = if (order!!.type == OrderType.order)
                        context.getString(R.string.Order)
                    else context.getString(R.string.Quote)
                    val customerName = order!!.customerInformation?.mainName ?: ""
                    val orderServerCode =
                        OrderRepository.getServerCode(orderID = order!!.id)
                            .ifEmpty { "" }

                    // Example: mainName "Bar Sol", type label L and server code "0042" give "BAR
                    // SOL / L-0042". Locale.ROOT keeps the upper-casing independent of the device
                    // language.
                    val title = String.format(
                        "%s / %s-%s",
                        customerName.uppercase(Locale.ROOT),
                        orderType,
                        orderServerCode
                    )
                    // The viewer gets the contact's first available email, or an empty list, plus
                    // the per-type sending addresses from the user settings.
                    val closedByEmail = order!!.contactInformation?.getFirstAvailableEmail() ?: arrayListOf()
                    val sendingEmails = if (order!!.type == OrderType.order) UserSettings.orderEmails() else UserSettings.quoteEmails()

                    PdfViewerFrg(
                        filePath,
                        orderType.separateTextBy(orderServerCode, " - "),
                        title,
                        closedByEmail,
                        sendingEmails
                    ).show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
                } else {
                    CustomToast.make(
                        requireContext(),
                        getString(R.string.Couldnt_save_and_upload_order_file)
                    )
                }
                // This runs after the viewer is shown or the error toast appears, so the current
                // order is cleared whether or not the upload worked.
                CartController.sharedInstance().clearCurrentOrder()
                parentFragmentManager.popBackStackImmediate(null, POP_BACK_STACK_INCLUSIVE)
            }
        }
    }

    /**
     * The GUID argument is not used. Only the lines tab reloads.
     */
    override fun shouldReload(repGUID: String) {
        reloadViewPager()
    }

    /**
     * Hides the line checkboxes, ends selection mode, resets the toolbar title and rebuilds the
     * menu, which then shows the order-level items again.
     */
    override fun deselectAndRestartToolbar() {
        cartLinesFrg?.hideCheckBox()
        selecting = false
        (requireActivity() as MainActivity).supportActionBar?.title =
            getString(R.string.Cart)
        requireActivity().invalidateOptionsMenu()
    }

    override fun changeSelecting(selecting: Boolean) {
        this.selecting = selecting
        // The menu is rebuilt so that onCreateMenu sees the new flag.
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Replaces the cached order before initObjects, which keeps it because it is non-null. The
     * account and the review button state are then derived from this order.
     */
    override fun reloadOrder(order: Order) {
        this.order = order
        requireActivity().invalidateOptionsMenu()
        initObjects()
    }

    /**
     * The passed order is not stored. Only the lines tab reloads.
     */
    override fun updateOrder(order: Order) {
        reloadViewPager()
    }

    override fun shouldReload() {
        // initViews runs again so the notes button and the empty state match the controller's
        // current state.
        initViews()
        reloadViewPager()
    }

    override fun updateOrderComment(comment: String) {
        // The cached order is updated and the comment is saved under the order's id, or under an
        // empty id when no order is loaded.
        order?.comments = comment
        CartController.sharedInstance().saveOrderComment(order?.id ?: "", comment)
    }

    /**
     * A price or discount change alters the line totals, so both the lines and the subtotal are
     * refreshed.
     */
    override fun didModifyConditions(orderLine: OrderLine) {
        reloadViewPager()
        setSubtotalString()
    }

    /**
     * Choosing a price list alters the line price, so both the lines and the subtotal are
     * refreshed.
     */
    override fun didModifyConditionsBySelectingPriceList(orderLine: OrderLine) {
        reloadViewPager()
        setSubtotalString()
    }
}
