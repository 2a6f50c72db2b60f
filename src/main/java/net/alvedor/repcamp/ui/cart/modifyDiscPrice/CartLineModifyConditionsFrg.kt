/*
 * Edits an order line's unit price and its three discounts in a dialog form. Which sections appear
 * depends on the logged-in user's price and discount permissions, checked as quote permissions
 * when orderType is quote and as order permissions otherwise. Row edits only update the modified
 * fields, which onViewCreated seeds from the line. The toolbar's done item or the Gift button
 * calls saveValues, which asks CartController to apply the values only when at least one differs
 * from the line. On success the dialog closes and the listener gets the line; on failure an alert
 * shows and the dialog stays open.
 */
package net.alvedor.repcamp.ui.cart.modifyDiscPrice

import android.app.Dialog
import android.os.Bundle
import android.view.View
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.AddLineResultType
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.GeneralUtils

class CartLineModifyConditionsFrg(
    var orderLine: OrderLine,
    var orderType: OrderType?,
    val listener: CartLineModifyConditionsInterface?): FormBuilder() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme){
            override fun onBackPressed() {
                dialog?.dismiss()
            }
        }
    }


    /**
     * Working copies of the editable values; saveValues compares them with orderLine to decide
     * whether any update is needed.
     */
    var modifiedPrice: Double? = null
    var modifiedDiscount1: Double? = null
    var modifiedDiscount2: Double? = null
    var modifiedDiscount3: Double? = null

    private var somethingHasChanged = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seeding from the line means untouched fields compare equal in saveValues and do not by
        // themselves trigger an update.
        modifiedPrice = orderLine.unitPrice
        modifiedDiscount1 = orderLine.discount1
        modifiedDiscount2 = orderLine.discount2
        modifiedDiscount3 = orderLine.discount3
        setToolbar()
    }

    private fun setToolbar(){

        binding.toolbar.title = getString(R.string.Modify_Price)
        // Navigation closes the dialog without saving; only the done item calls saveValues.
        binding.toolbar.setNavigationOnClickListener { dialog?.dismiss() }
        binding.toolbar.inflateMenu(R.menu.ok_toolbar)
        binding.toolbar.menu.findItem(R.id.done_btt).icon?.setTint(requireContext().getColor(R.color.fontColor))
        // The listener returns true for every menu item, so all clicks count as handled even when
        // they are not the done item.
        binding.toolbar.setOnMenuItemClickListener {
            if (it != null) {
                if (it.itemId == R.id.done_btt) {
                    saveValues()
                }
            }
            return@setOnMenuItemClickListener true
        }
    }

    private fun saveValues(){
        // If no product matches the line's GUID, the whole block is skipped and the dialog just
        // closes with nothing saved.
        CatalogController.sharedInstance().findProductByGUID(orderLine.productGUID)?.let { product ->
            val qnt: Double

            // The quantity passed on follows the product's work unit: quantityStock for stock
            // products, quantityBilling for all others.
            if(product.workUnit == ProductWorkUnit.stock){
                qnt = orderLine.quantityStock
            }
            else
                qnt = orderLine.quantityBilling

            // Double? comparisons are by value, so an edit back to the original number, say 5.0 to
            // 7.0 and back to 5.0, counts as unchanged and no call is made.
            val shouldUpdatePrice = modifiedPrice != orderLine.unitPrice
            val shouldUpdateD1 = modifiedDiscount1 != orderLine.discount1
            val shouldUpdateD2 = modifiedDiscount2 != orderLine.discount2
            val shouldUpdateD3 = modifiedDiscount3 != orderLine.discount3

            if(shouldUpdatePrice || shouldUpdateD1 || shouldUpdateD2 || shouldUpdateD3){
                val result = CartController.sharedInstance().manuallyAlterPriceAndDiscount(
                    orderLine,
                    product,
                    qnt,
                    modifiedPrice,
                    modifiedDiscount1,
                    modifiedDiscount2,
                    modifiedDiscount3
                )

                // On success the dialog closes first and the listener then receives the same
                // orderLine object passed to the controller.
                if(result.type == AddLineResultType.succes){
                    dialog?.dismiss()
                    listener?.didModifyConditions(orderLine)

                }else{
                    // The early return keeps the dialog open with the edits in place so the user
                    // can correct them after reading the message.
                    GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), result.message)
                    return
                }
            }
        }
        // This dismiss runs on every path except a failed update, including when nothing changed.
        dialog?.dismiss()
    }

    override fun setupForm() {
        super.setupForm()

        form = FormManager()

        // The price section appears only with the price permission for the current order type;
        // without it modifiedPrice keeps the line's price.
        if(LoginController.sharedInstance().hasPermissions(if(orderType ==  OrderType.quote) Permission.quote_Price else Permission.order_Price)){
            var section = form.formSection(getString(R.string.Modify_Price))

            // The price row shows the raw Double text, so onValueChange receives a String and has
            // to parse it.
            val priceRow = FormRow(Tags.price.value, FormRowTypes.numberWithDecimal, getString(R.string.Price))
            priceRow.setRowValue(FormRowValueObject(value = orderLine.unitPrice,
                displayText = "${orderLine.unitPrice}"))
            section.addRow(priceRow)

            form.addFormSection(section)
        }

        if(LoginController.sharedInstance().hasPermissions(if(orderType == OrderType.quote) Permission.quote_Discount else Permission.order_Discount)) {
            var section = form.formSection(getString(R.string.Modify_Discount))

            // Discount rows are percentage bars whose changes arrive as Double values, unlike the
            // price row's String.
            val discount1Row = FormRow(Tags.discount1.value, FormRowTypes.percentatgeBar, getString(R.string.Discount))
            discount1Row.setRowValue(FormRowValueObject(value = orderLine.discount1,
                displayText = "${orderLine.discount1}%"))
            section.addRow(discount1Row)


            val discount2Row = FormRow(Tags.discount2.value, FormRowTypes.percentatgeBar, getString(R.string.Discount) + " 2")
            discount2Row.setRowValue(FormRowValueObject(value = orderLine.discount2,
                displayText = "${orderLine.discount2}%"))
            section.addRow(discount2Row)


            val discount3Row = FormRow(Tags.discount3.value, FormRowTypes.percentatgeBar, getString(R.string.Discount) + " 3")
            discount3Row.setRowValue(FormRowValueObject(value = orderLine.discount3,
                displayText = "${orderLine.discount3}%"))
            section.addRow(discount3Row)


            // The Gift button exists only inside the discount section, so it needs the discount
            // permission too.
            section.addRow(FormRow(
                Tags.free.value,
                FormRowTypes.button,
                getString(R.string.Gift) + " - 100% " + getString(R.string.Discount)))
            form.addFormSection(section)

        }
        createForm()
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        // Gift sets a 100 percent first discount, zeroes the other two and saves at once; any
        // price edited beforehand is saved with it.
        if(row.tag == Tags.free.value){
            modifiedDiscount1 = 100.0
            modifiedDiscount2 = 0.0
            modifiedDiscount3 = 0.0
            saveValues()
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        // A null value is ignored, so the field keeps its previous number.
        if(newValue != null){
            when(row.tag){
                Tags.price.value -> {
                    modifiedPrice = (newValue as String).toDoubleOrNull() ?: 0.0
                }
                Tags.discount1.value -> {
                    // A value that is not a Double becomes a 0.0 discount rather than keeping the
                    // previous one.
                    modifiedDiscount1 = newValue as? Double ?: 0.0
                }
                Tags.discount2.value -> {
                    modifiedDiscount2 = newValue as? Double ?: 0.0
                }
                Tags.discount3.value -> {
                    modifiedDiscount3 = newValue as? Double ?: 0.0
                }

            }
        }
    }

    /**
     * didModifyConditions is only called after the controller reports success, never on a
     * cancelled or failed edit.
     */
    interface CartLineModifyConditionsInterface{
        fun didModifyConditions(orderLine: OrderLine)
    }

    /**
     * The handlers match row tags against these strings, so each value must be unique among the
     * form's rows.
     */
    private enum class Tags(val value: String){
        price("price"),
        discount1("discount1"),
        discount2("discount2"),
        discount3("discount3"),
        free("free")
    }

    companion object{
        val TAG = CartLineModifyConditionsFrg::class.java.simpleName
    }
}
