/*
 * Shows a list of OrderLine entries as cards in a RecyclerView, using two row kinds. An entry
 * whose code is "*" becomes a comment row showing its name, and every other entry becomes a
 * product row with code, name, discount, quantities, unit price and total. When editing is
 * enabled, taps and long presses on a card go to OnOrderLineClickListener. The items list is held
 * by reference and changed in place by removeItem. The isSelectingToDelete flag switches a mode in
 * which rows marked isSelectedList are indented and shown checked.
 */
package net.alvedor.repcamp.ui.cart.pager.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.toPixels

class OrderLineRecyclerAdapter(
    val context: Context,
    val items: ArrayList<OrderLine>,
    val isEditingEnabled: Boolean = true,
    private val isOrientationPortrait: Boolean,
    private val shouldUseSecondaryBackground: Boolean = false,
    private val listener: OnOrderLineClickListener
): RecyclerView.Adapter<OrderLineRecyclerAdapter.MyViewHolder>() {
    /**
     * Built once from context and reused for every row inflated in onCreateViewHolder.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The setter rebinds every row, because padding and checked state in onBindViewHolder depend
     * on this flag. Clearing it unchecks all rows without changing any line's isSelectedList.
     */
    var isSelectingToDelete = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Only this position is notified, so the RecyclerView animates just that removal. A position
     * outside 0 until items.size makes removeAt throw IndexOutOfBoundsException.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * For example, code "*" gives RowType.COMMENT (1), while code "A12" gives RowType.LINE (0).
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].code == "*") {
            RowType.COMMENT.type
        } else {
            RowType.LINE.type
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderLineRecyclerAdapter.MyViewHolder {
        val view: View

        // The two layouts contain different view ids, so some fields of MyViewHolder stay null
        // depending on the row kind.
        if (viewType == RowType.COMMENT.type) {
            view = inflater.inflate(R.layout.cart_comment_cell, parent, false)
        } else {
            view = inflater.inflate(R.layout.cart_line_cell, parent, false)
        }

        view.tag = MyViewHolder(view)

        return MyViewHolder(view)
    }

    /**
     * Holders are recycled, so state that differs between rows is set again on every bind: icon
     * visibility, padding and checked state.
     */
    override fun onBindViewHolder(viewHolder: OrderLineRecyclerAdapter.MyViewHolder, position: Int) {
        val line: OrderLine = items[position]

        if (isEditingEnabled) {
            // Position is looked up in items when the row is tapped, so it follows later removals.
            viewHolder.cardView?.setOnClickListener {
                // The position is looked up at tap time, so it can be -1 if the line is no longer
                // in items.
                listener.onItemClick(line, items.indexOf(line))
            }
            viewHolder.cardView?.setOnLongClickListener {
                listener.onItemLongClick(line, items.indexOf(line))
                true
            }
        }

        viewHolder.cardView?.setCardBackgroundColor(ContextCompat.getColor(context, if (shouldUseSecondaryBackground) R.color.tertiaryBackgroundColor else R.color.secondaryBackgroundColor))

        // This is reset before branching because comment rows never set the icon. Product rows set
        // it again from modifiedPrice.
        viewHolder.isModIcon?.visibility = View.GONE
        val paddingLeft: Int
        if (line.code == "*") {
            viewHolder.comment?.text = line.name
            viewHolder.linkedIcon?.visibility = if (line.relatedLine != null) View.VISIBLE else View.GONE
            // A line marked for deletion while selection mode is on gets a left padding of 35
            // through toPixels. Every other row gets 10.
            paddingLeft = if (line.isSelectedList && isSelectingToDelete) 35.toPixels(context) else 10.toPixels(context)
            viewHolder.comment?.setPadding(paddingLeft, 10.toPixels(context), 10.toPixels(context), 10.toPixels(context))

        } else {
            viewHolder.productCodeTV?.text = line.code
            viewHolder.productNameTV?.text = line.name

            if (line.getDiscountDescription(isOrientationPortrait).isEmpty()) {
                // INVISIBLE hides the discount block but keeps its space in the layout, unlike
                // GONE.
                viewHolder.discountLL?.visibility = View.INVISIBLE
            } else {
                viewHolder.discountLL?.visibility = View.VISIBLE
                viewHolder.productDiscountTV?.text = " ${line.getDiscountDescription(isOrientationPortrait)}"
            }

            /* Show line quantities */
            if (UserSettings.showSecondStockColumn()) {
                viewHolder.productQuantityStockTV?.text =GeneralUtils.formatQuantity(line.quantityStock) + line.unitStock
                viewHolder.productQuantityBillingTV?.text =GeneralUtils.formatQuantity(line.quantityBilling) + line.unitBilling

                // The column titles are only changed in portrait. In other orientations they keep
                // their inflated state.
                if (isOrientationPortrait) {
                    viewHolder.productBillingTitle?.visibility = View.VISIBLE
                    viewHolder.productStockTitle?.text = context.getString(R.string.S_U_)
                }
                viewHolder.productQuantityBillingTV?.visibility = View.VISIBLE
            } else {
                // Only the quantity named by workUnit is shown. For example, workUnit billing
                // gives quantityBilling plus unitBilling, and any other value gives quantityStock
                // plus unitStock.
                viewHolder.productQuantityStockTV?.text =GeneralUtils.formatQuantity(if (line.workUnit == ProductWorkUnit.billing) line.quantityBilling else line.quantityStock)+ if (line.workUnit == ProductWorkUnit.billing) line.unitBilling else line.unitStock

                if (isOrientationPortrait) {
                    viewHolder.productBillingTitle?.visibility = View.GONE
                    viewHolder.productStockTitle?.text = context.getString(R.string.Units)
                }

                viewHolder.productQuantityBillingTV?.visibility = View.GONE
            }

            // Both values use the currency symbol from UserSettings, read on each bind.
            viewHolder.productUnitPriceTV?.text = GeneralUtils.formatPrice(line.unitPrice, currencySymbol = UserSettings.currencySymbol())
            viewHolder.productTotalTV?.text = GeneralUtils.formatLineTotal(line.total, currencySymbol = UserSettings.currencySymbol())

            viewHolder.isModIcon?.visibility = if (line.modifiedPrice) View.VISIBLE else View.GONE

            // This applies the same indentation rule as comment rows, but to the cell container.
            paddingLeft = if (line.isSelectedList && isSelectingToDelete) 35.toPixels(context) else 10.toPixels(context)
            viewHolder.cellContainer?.setPadding(paddingLeft, 10.toPixels(context), 10.toPixels(context), 10.toPixels(context))
        }
        // A card is checked only when the line is marked and selection mode is on.
        viewHolder.cardView?.isChecked = line.isSelectedList && isSelectingToDelete
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * These integer codes are the view types passed between getItemViewType and
     * onCreateViewHolder.
     */
    enum class RowType(val type: Int) {
        LINE(0),
        COMMENT(1)
    }

    /**
     * Ids from both layouts are looked up on every holder. Ids missing from the inflated layout
     * come back null, which is why every use goes through ?.
     */
    class MyViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var cardView: MaterialCardView? = view.findViewById(R.id.card_view)
        var cellContainer: LinearLayout? = view.findViewById(R.id.cell_container)
        var comment: TextView? = view.findViewById(R.id.comment)
        var linkedIcon: ImageView? = view.findViewById(R.id.linked)
        var productCodeTV: TextView? = view.findViewById(R.id.product_code)
        var productNameTV: TextView? = view.findViewById(R.id.product_name)
        var discountLL: LinearLayout? = view.findViewById(R.id.discount_linear_layout)
        var productDiscountTV: TextView? = view.findViewById(R.id.product_discount)
        var productQuantityStockTV: TextView? = view.findViewById(R.id.units_stock)
        var productStockTitle: TextView? = view.findViewById(R.id.units_stock_label)
        var productBillingTitle: TextView? = view.findViewById(R.id.units_billing_label)
        var productQuantityBillingTV: TextView? = view.findViewById(R.id.units_billing)
        var productUnitPriceTV: TextView? = view.findViewById(R.id.price)
        var productTotalTV: TextView? = view.findViewById(R.id.total_price)
        var selectedLayout: FrameLayout? = view.findViewById(R.id.selected)
        var isModIcon: ImageView? = view.findViewById(R.id.is_mod_icon)
    }

}
