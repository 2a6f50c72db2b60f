/*
 * Shows ItemsToCopy rows in a list, using a comment cell for rows whose code is "*" and a product
 * cell for all others. getItemViewType splits rows by that code, so views are only reused within
 * the same layout. getView reads the item each time it binds a cell, so edits to the shared list
 * show once the cells are bound again. Each row's shouldCopy flag sets its card's checked state
 * and left indent, and for product rows also the selected overlay.
 */
package net.alvedor.repcamp.ui.accounts.copyorder.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.accounts.copyorder.CopyOrderOnSelectListener
import net.alvedor.repcamp.ui.accounts.copyorder.ItemsToCopy
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.toPixels

/**
 * isOrientationPortrait picks the discount text format and decides whether the quantity labels are
 * changed.
 */
class CopyOrderAdapter(
    val context: Context,
    val items: java.util.ArrayList<ItemsToCopy>,
    val isOrientationPortrait : Boolean,
    val listener: CopyOrderOnSelectListener,
    val onClickListener: OnItemClickEvents?
) : BaseAdapter() {


    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The ID is just the position, so an item's ID changes when rows are inserted or removed above
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * This must match the number of distinct values getItemViewType returns, which are 0 and 1.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    // Comment rows and product rows use different layouts, so each kind is recycled separately.
    override fun getItemViewType(position: Int): Int {
        return if (items[position].code == "*") 0 else 1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = items[position]
        var view = convertView
        val holder : ViewHolder


            // A view is inflated only when none is recycled; a recycled view already has the right
            // layout because view types split comment and product rows.
            if (view == null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Items with code "*" are comment lines
                if (item.code == "*"){
                    view =  inflater.inflate(R.layout.cart_comment_cell, parent, false)
                }
                else{
                    view =  inflater.inflate(R.layout.copy_order_cell, parent, false)
                }
                holder = ViewHolder(view)
                view?.setTag(holder)
            } else {
                // The holder was stored in the tag when the view was inflated, so no view lookups
                // happen again.
                holder = view?.getTag() as ViewHolder
            }

            // The colour is set on every bind because a recycled card may still carry whatever
            // state it had for another row.
            holder.cardView?.setCardBackgroundColor(context.getColor(R.color.tertiaryBackgroundColor))

            // The click handler is set again on every bind so it reports this row's position and
            // not that of an earlier row; if onClickListener is null, clicks do nothing.
            holder.cardView?.setOnClickListener(View.OnClickListener {
                onClickListener?.onItemClickListener(it, position)
            })
            if (item.code == "*"){
                holder.comment?.text = item.name

                // Selected rows are indented: shouldCopy true gives 35.toPixels(context) of left
                // padding, and false gives 10.
                val margin = if (item.shouldCopy) 35.toPixels(context) else 10.toPixels(context)
                holder.comment?.setPadding(margin, 10.toPixels(context), 10.toPixels(context), 10.toPixels(context))
            }

            else {

                holder.productCodeTV?.text = item.code
                holder.productNameTV?.text = item.name

                // The text is empty when price is null or has no description; INVISIBLE keeps the
                // space, so row height stays the same.
                val discount = item.price?.getDiscountDescription(isOrientationPortrait).orEmpty()
                if (discount.isEmpty()){
                    holder.discountLL?.visibility = View.INVISIBLE
                } else {
                    holder.discountLL?.visibility = View.VISIBLE
                    holder.productDiscountTV?.let { tv ->
                        val discountText = item.price?.getDiscountDescription(isOrientationPortrait).orEmpty()
                        tv.text = " $discountText"
                    }
                }

                // INVISIBLE rather than GONE keeps the cell layout the same whether or not the row
                // is selected.
                holder.selectedLayout?.visibility = if (item.shouldCopy) View.VISIBLE else View.INVISIBLE

                // With the second column on, both stock and billing quantities are shown; in
                // portrait the stock label becomes S_U_ and the billing label appears, while in
                // landscape the labels are left as they are.
                if (UserSettings.showSecondStockColumn()){
                    holder.productQuantityStockTV?.text = GeneralUtils.formatQuantity(item.quantity.stock)
                    holder.productQuantityBillingTV?.text = GeneralUtils.formatQuantity(item.quantity.billing)
                    if (isOrientationPortrait){
                        holder.productBillingTitle?.visibility = View.VISIBLE
                        holder.productStockTitle?.text = context.getString(R.string.S_U_) + ":"
                    }
                    holder.productQuantityBillingTV?.visibility = View.VISIBLE

                } else {
                    holder.productQuantityStockTV?.text = GeneralUtils.formatQuantity(item.quantity.stock)
                    if (isOrientationPortrait){
                        // GONE removes the billing label and value from the layout, so the stock
                        // column takes the freed space.
                        holder.productBillingTitle?.visibility = View.GONE
                        holder.productStockTitle?.text = context.getString(R.string.Units) + ":"
                    }
                    holder.productQuantityBillingTV?.visibility = View.GONE
                }
                // A missing price is shown as a formatted 0.0.
                holder.productUnitPriceTV?.text = GeneralUtils.formatPrice(item.price?.finalUnitPrice ?: 0.0, currencySymbol = UserSettings.currencySymbol())
                holder.productTotalTV?.text = GeneralUtils.formatLineTotal(item.total, currencySymbol = UserSettings.currencySymbol())
                val margin = if (item.shouldCopy) 35.toPixels(context) else 10.toPixels(context)
                holder.cellContainer?.setPadding(margin, 10.toPixels(context), 10.toPixels(context), 10.toPixels(context))

            }
            // Applies to both comment and product cells, so the card's checked look always matches
            // shouldCopy.
            holder.cardView?.isChecked = item.shouldCopy

        // view is non-null here because it was either recycled or just inflated.
        return view!!
    }

    /**
     * Every field is nullable because each layout holds only some of these IDs; findViewById
     * returns null for the rest, and getView's ?. calls skip them.
     */
    private class ViewHolder(view: View?) {
        internal var cardView: MaterialCardView?
        internal var comment: TextView?
        internal var cellContainer : LinearLayout?
        internal var productCodeTV: TextView?
        internal var productNameTV: TextView?
        internal var productDiscountTV: TextView?
        internal var discountLL: LinearLayout?
        internal var productQuantityStockTV: TextView?
        internal var productStockTitle: TextView?
        internal var productBillingTitle: TextView?
        internal var productQuantityBillingTV: TextView?
        internal var productUnitPriceTV: TextView?
        internal var productTotalTV: TextView?
        internal var selectedLayout : FrameLayout?
        internal var separator : View?

        init {
            this.cardView = view?.findViewById(R.id.card_view)
            this.comment = view?.findViewById(R.id.comment)
            this.cellContainer = view?.findViewById(R.id.cell_container)
            this.productCodeTV = view?.findViewById(R.id.product_code)
            this.productNameTV = view?.findViewById(R.id.product_name)
            this.discountLL = view?.findViewById(R.id.discount_linear_layout)
            this.productDiscountTV = view?.findViewById(R.id.product_discount)
            this.productQuantityStockTV = view?.findViewById(R.id.units_stock)
            this.productStockTitle = view?.findViewById(R.id.units_stock_label)
            this.productBillingTitle = view?.findViewById(R.id.units_billing_label)
            this.productQuantityBillingTV = view?.findViewById(R.id.units_billing)
            this.productUnitPriceTV = view?.findViewById(R.id.price)
            this.productTotalTV = view?.findViewById(R.id.total_price)
            this.selectedLayout = view?.findViewById(R.id.selected)
            this.separator = view?.findViewById(R.id.separator)

        }
    }
}
