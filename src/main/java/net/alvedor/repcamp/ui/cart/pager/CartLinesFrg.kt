/*
 * Shows an order's lines in a one-column list where the user can edit a line, edit the order
 * comment, remove bonus lines or lines whose product has left the catalog, and pick lines to
 * delete with a long press. loadData builds the order and adapter again each time it runs, and
 * removals and dialog callbacks go through CartController and then call loadData. The selecting
 * flag holds selection mode; it is copied into the adapter and reported to listener. EventBus
 * back-button events are received only between onStart and onStop, and binding is only non-null
 * between onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.cart.pager

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import net.alvedor.repcamp.BackButtonEvent
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.CartLinesFragmentBinding
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.ui.cart.comments.CartCommentsFrg
import net.alvedor.repcamp.ui.cart.pager.adapter.OnOrderLineClickListener
import net.alvedor.repcamp.ui.cart.pager.adapter.OrderLineRecyclerAdapter
import net.alvedor.repcamp.ui.catalog.controllers.CartLineAddOrModFrg
import net.alvedor.repcamp.ui.catalog.list.CatalogFrg
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * When orderPassed is non-null it takes the place of the cart's current order; isEditingEnabled
 * goes to the adapter and sets the list's focus mode.
 */
class CartLinesFrg (
    var orderPassed: Order? = null,
    val isEditingEnabled: Boolean = true,
    val listener: CartLinesInterface? = null
) : Fragment(), OnOrderLineClickListener, CartCommentsFrg.ShouldReload, CartLineAddOrModFrg.ReloadCatalog {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every view access below uses a
     * null-checked call.
     */
    private var _binding: CartLinesFragmentBinding? = null
    private val binding get() = _binding
    /**
     * True from a long press until hideCheckBox runs.
     */
    private var selecting = false
    private lateinit var order: Order
    lateinit var adapter: OrderLineRecyclerAdapter

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so back-button events reach this fragment only
        // while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CartLinesFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData()
    }

    fun loadData(position: Int? = null) {

        // The order comes first from orderPassed, then the cart's current order, and last an empty
        // Order, so a fixed orderPassed keeps showing the same object across reloads.
        order = orderPassed ?: CartController.sharedInstance().getCurrentOrder() ?: Order()
        // Orientation is read once here; onConfigurationChanged rebuilds the view so this runs
        // again with the new value.
        adapter = OrderLineRecyclerAdapter(requireContext(), order.lines, isEditingEnabled, requireContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT, false, this)
        binding?.orderLinesList?.adapter = adapter

        binding?.orderLinesList?.layoutManager = GridLayoutManager(requireContext(), 1)
        binding?.orderLinesList?.isFocusableInTouchMode = isEditingEnabled

        // Must run after order is assigned because it reads order.lines.
        setEmptyView()

        // shouldReloadCatalog passes the edited line's position so the list stays at that row
        // after rebuilding.
        if (position != null) {
            binding?.orderLinesList?.scrollToPosition(position)
        }
    }

    private fun setEmptyView() {

        val hasCurrentOrder = CartController.sharedInstance().existsCurrentOrder()

        // The empty view shows only when a current order exists and has no lines; with no current
        // order it stays hidden.
        if (hasCurrentOrder && order.lines.isEmpty()) {
            binding?.emptyView?.visibility = View.VISIBLE
            // image
            binding?.emptyImage?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.empty_list))
            // title
            binding?.emptyTitle?.text = getString(R.string.Oops)
            // subtitle
            binding?.emptySubtitle?.text = getString(R.string.There_are_no_items)
            // button text
            binding?.emptyButtonTitle?.text = getString(R.string.Go_to_catalog)
            // button click
            binding?.emptyButtonTitle?.setOnClickListenerWithDebounce {
                val activity = activity as MainActivity
                activity.replaceFragment(CatalogFrg(), true, null, true, false)
            }
        } else {
            binding?.emptyView?.visibility = View.GONE
        }
    }

    private fun removeLine(orderLine: OrderLine) {
        // With no current order there is nothing to remove from, so the user gets an alert; after
        // a removal the list is rebuilt from the updated order.
        if (CartController.sharedInstance().existsCurrentOrder()) {
            CartController.sharedInstance().removeOrderLine(orderLine)

            loadData()
        } else {

            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.There_is_no_current_order))
        }
    }

    private fun removeBonusLine(orderLine: OrderLine) {
        if (CartController.sharedInstance().existsCurrentOrder()) {
            CartController.sharedInstance().removeBonusOrderLine(orderLine)

            loadData()
        } else {

            GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), getString(R.string.There_is_no_current_order))
        }
    }

    //region OnOrderLineClickListener


    override fun onItemClick(item: OrderLine?, position: Int) {
        if (item != null) {
            if (selecting) {
                //seleccionar
                val deleteList = order.lines.filter { it.isSelectedList }
                // This counts what the selection would be after the tap: if one line is selected
                // and is tapped, 1 - 1 = 0, so selection mode ends and hideCheckBox clears the
                // flag; tapping an unselected line gives at least 1, so it is toggled.
                if ((if (item.isSelectedList) (deleteList.size - 1) else (deleteList.size + 1)) <= 0) {
                    hideCheckBox()
                    listener?.deselectAndRestartToolbar()
                } else {

                    item.isSelectedList = !item.isSelectedList
                    adapter.notifyDataSetChanged()

                    // Lets the host see the changed selection.
                    listener?.reloadOrder(order)
                }

            } else if (item.code == "*" && item.editable) {
                // A line with code "*" that is editable holds the order comment; the dialog sends
                // its text back through updateOrderComment.
                CartCommentsFrg(item, null, order.comments, this).show(parentFragmentManager.beginTransaction(), CartCommentsFrg.TAG)
            } else if (item.relatedLine != null) {

                // ask before removing the bonus line
                val dialog = CustomAlertDialog(requireContext())
                // A line with a related line is a bonus line, so it is only offered for removal,
                // never opened for editing.
                dialog.setTitle(getString(R.string.Hey))
                dialog.setMessage(String.format(getString(R.string.Do_you_want_to_remove_the_bonus_line_from), item.name))
                dialog.setCancelable(false)
                dialog.cancelButton(getString(R.string.No)) { }
                dialog.negativeButton(getString(R.string.Remove)) { removeBonusLine(item) }
                dialog.show()

            } else {

                // A null result means the product is no longer in the catalog, which leads to the
                // removal prompt below.
                val productThatExists = CatalogController().findProductByGUID(item.productGUID)

                if (productThatExists != null) {

                    // Sets the shared showing product before the dialog opens; the existing line
                    // is the first current-order line for that product.
                    CatalogController.sharedInstance().setShowingProductAndShowingProductPrice(productThatExists)
                    val existingOrderLine = CartController.sharedInstance().getOrderLinesForCurrentOrder(productThatExists.productGUID).firstOrNull()

                    // Passing this as the reload callback routes shouldReloadCatalog and
                    // removeOrderLine back to this fragment.
                    val fragment = CartLineAddOrModFrg(null, this)
                    fragment.setUpVC(
                        productThatExists,
                        position,
                        existingOrderLine,
                        false,
                        true,
                        true
                    )

                    fragment.show(parentFragmentManager.beginTransaction(), CartLineAddOrModFrg.TAG)

                } else {
                    // the product is gone, ask before removing the line
                    val dialog = CustomAlertDialog(requireContext())
                    dialog.setTitle(String.format(getString(R.string.is_no_longer_available), item.name))
                    dialog.setMessage(getString(R.string.Do_you_want_to_remove_the_line))
                    dialog.setCancelable(false)
                    dialog.cancelButton(getString(R.string.No)) { }
                    dialog.negativeButton(getString(R.string.Remove)) { removeLine(item) }
                    dialog.show()
                }
            }
        }
    }

    override fun onItemLongClick(item: OrderLine?, position: Int) {
        // A long press on a line that is already selected does nothing; otherwise it starts
        // selection mode with that line picked and tells the host.
        if (item != null && !item.isSelectedList) {
            (requireActivity() as MainActivity).supportActionBar?.setTitle(getString(R.string.Delete))
            MainActivity.stopFromGoingBack = true
            item.isSelectedList = true
            selecting = true
            adapter.isSelectingToDelete = selecting
            listener?.changeSelecting(true)
            listener?.reloadOrder(order)
        }
    }

    override fun onCheckChanged(item: OrderLine) {
        // The adapter has already flipped the line's flag, so an empty list here means the last
        // checked box was cleared.
        val deleteList = order.lines.filter { it.isSelectedList }
        if (deleteList.size <= 0) {
            hideCheckBox()
            listener?.deselectAndRestartToolbar()
        }
    }

    //endregion

    override fun updateOrderComment(comment: String) {
        // The comment is saved through the controller and copied onto the in-memory order, so the
        // host gets the new text without a fetch.
        CartController.sharedInstance().saveOrderComment(order.id, comment)
        order.comments = comment
        listener?.reloadOrder(order)
    }

    override fun shouldReload() {
        loadData()
    }

    fun hideCheckBox() {
        // Leaves selection mode and clears every line's flag; the adapter is not redrawn here.
        selecting = false
        adapter.isSelectingToDelete = selecting
        for (line in order.lines) {
            line.isSelectedList = false
        }
    }

    override fun removeOrderLine(position: Int?) {
        if (position != null) {
            // Only the adapter row is removed; an out-of-range position is printed and ignored.
            try {
                adapter.removeItem(position)
            } catch (e: IndexOutOfBoundsException) {
                print(e.message)
            }
        }
    }

    override fun shouldReloadCatalog(position: Int?) {
        loadData(position)
        // This local order shadows the field; the host is told only when the cart still has a
        // current order.
        val order = CartController.sharedInstance().getCurrentOrder(true)
        if (order != null) {
            listener?.reloadOrder(order)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Detaching and then attaching in two commits recreates the view, so onCreateView and
        // onViewCreated run again for the new configuration.
        parentFragmentManager
            .beginTransaction()
            .detach(this)
            .commit()
        parentFragmentManager
            .beginTransaction()
            .attach(this)
            .commit()
    }

    //region Events

    @Subscribe
    fun onEvent(event: BackButtonEvent) {
        // Only a back event with isFilter set ends selection mode, and only while selecting.
        if (event.isFilter && selecting) {
            hideCheckBox()
            listener?.deselectAndRestartToolbar()
        }
    }


    //endregion

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Frees the view tree; later binding calls do nothing until onCreateView runs again.
        _binding = null
    }

    /**
     * Callbacks for the host: selection-mode changes, toolbar reset and the updated order after
     * edits.
     */
    interface CartLinesInterface {
        fun changeSelecting(selecting: Boolean)
        fun deselectAndRestartToolbar()
        fun shouldReload(repGUID: String)
        fun reloadOrder(orderUpdated: Order)
    }
}
