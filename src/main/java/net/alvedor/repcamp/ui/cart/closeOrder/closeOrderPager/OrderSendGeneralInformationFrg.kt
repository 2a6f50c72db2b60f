/*
 * Builds an editable form of an order's general send details (reference, delivery date, cost
 * center, opportunity, tax switches, comments and show-tax-in-document) and writes each edit
 * straight into an in-memory Order. With no order passed it edits the cart's current order: the
 * toolbar gets an OK button that checks comment length, saves the values through CartController
 * and moves the pager forward. With an order passed, every editable row is disabled, there is no
 * OK button and back only dismisses the dialog. The order is assigned in onViewCreated, and
 * setupForm, the click handlers and onValueChange all read it, so none of them may run before that
 * assignment.
 */
package net.alvedor.repcamp.ui.cart.closeOrder.closeOrderPager

import android.os.Bundle
import android.view.View
import java.util.Date
import net.alvedor.repcamp.R
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.db.repositories.CostCenterRepository
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.CostCenter
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Opportunity
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.helpers.FormEntityListHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormGenericHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowCustomSelectorType
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.FormRowLengthCheck
import net.alvedor.repcamp.utils.FormRowsLength
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * A null orderPassed selects edit mode on the cart's current order. The listener closes or
 * advances the surrounding pager and is only used in that mode.
 */
class OrderSendGeneralInformationFrg(private val orderPassed: Order? = null, val listener: FullScreenViewPagerListener?): FormBuilder() {

    companion object{
        val TAG = "OrderSendGeneralInformationFrg"
    }


    /**
     * Each row is created with one of these tag strings, and onClickListener and onValueChange
     * choose their branch by matching row.tag against them, so every string must stay unique.
     */
    enum class Tags(val tag: String){
        REFERENCE("reference"),
        SUGGESTED_DELIVARY_DATE("suggested_delivery_date"),
        KRCCOST("krCCost"),
        OPPORTUNITY("opportunity"),
        COMMENTS("comments"),
        SHOW_TAX_DOCUMENT("show_tax_document"),
        HAS_EQUALIZATION_TAX("has_equalization_tax"),
        IS_TAX_EXCLUDED("is_tax_excluded")
    }


    /**
     * Every edit mutates this object in place. Reading it before onViewCreated assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var order: Order
    /**
     * Set only when a cost center row is added, either as a selector or as a read-only label. It
     * stays null when cost centers are disabled or when neither a list nor a matching stored code
     * is found.
     */
    private var krCostCenterRow: FormRow? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a passed order this falls back to the cart's current order, and the !! throws if
        // the cart has none.
        order = orderPassed ?: CartController.sharedInstance().getCurrentOrder()!!

        setToolbar()
    }

    private fun setToolbar(){
        // OrderType.order gets the Order title and any other type gets Quote.
        binding.toolbar.title = getString(if(order.type == OrderType.order) R.string.Order else R.string.Quote)

        binding.toolbar.setNavigationOnClickListener {
            // A passed order is shown as this fragment's own dialog, so the dialog is closed. The
            // current order lives in the pager, so the listener closes that instead.
            if(orderPassed != null){
                dialog?.dismiss()
            }else{
                listener?.dismiss()
            }
        }

        //OK Button only if it's active order
        if(orderPassed == null){
            binding.toolbar.inflateMenu(R.menu.ok_toolbar)
            // The done icon is tinted with the font color so it matches the toolbar text.
            binding.toolbar.menu.findItem(R.id.done_btt).icon?.setTint(requireContext().getColor(R.color.fontColor))
            binding.toolbar.setOnMenuItemClickListener { item ->
                when(item?.itemId){
                    R.id.done_btt->{
                        next()
                    }
                }

                // Every menu item is reported as handled, including ones other than done_btt.
                return@setOnMenuItemClickListener true
            }
        }
    }

    /**
     * Runs in a fixed order: length check, send values, tax document flag, then goForward. An
     * early return skips every save and leaves the pager where it is.
     */
    private fun next(){
        //Alvedor requires a 1000 character limit for some fields in the endpoints.
        if(UserSettings.integrationType.invoke() == IntegrationType.alvedor) {
            val lengthChecks = arrayListOf(
                FormRowLengthCheck(order.comments, getString(R.string.Comments), FormRowsLength.ORDER_OBERVATION)
            )
            lengthChecks.forEach { length ->
                var shouldReturn = false
                // shouldReturn is read right after this call, so only a callback run during the
                // call can stop next().
                FormRowsLength.isLengthTooLongForAlvedor(
                    requireContext(),
                    length
                ) { if (it) shouldReturn = true }
                if (shouldReturn) return
            }
        }

        // An order with null customerInformation takes the else branch. Tax flags are passed for
        // various customers, and for customer-type accounts when allowVatexAndRqOnExistingCustomers is true.
        if(order.customerInformation != null && order.customerInformation!!.isVarious()) {
            //Cost center and opportunity are not sent for various customers
            CartController.sharedInstance().saveSendValues(
                CartController.sharedInstance().currentOrderID,
                order.ref,
                order.deliveryDate,
                order.comments,
                order.hasEqualizationTax,
                order.isTaxExclude
            )
        }else{
            // For example, a customer-type account with the setting true sends the stored tax
            // ints. A non-customer account, a null customerInformation, or a false or null setting
            // sends null for both.
            val sendsTaxFlags = order.customerInformation?.entityType == AccountType.customer
                    && UserSettings.allowVatexAndRqOnExistingCustomers.invoke() == true
            CartController.sharedInstance().saveSendValues(
                CartController.sharedInstance().currentOrderID,
                order.ref,
                order.deliveryDate,
                order.comments,
                if (sendsTaxFlags) order.hasEqualizationTax else null,
                if (sendsTaxFlags) order.isTaxExclude else null,
                costCenterCode = order.costCenterCode,
                opportunityGUID = order.opportunityGUID,
                opportunityCode = order.opportunityCode
            )
        }

        // An order with an empty taxes list always sends 0, whatever the switch shows. With taxes
        // present, the stored showTaxDocument (0 or 1) is sent.
        CartController.sharedInstance().saveShowTaxDocuments(
            CartController.sharedInstance().currentOrderID,
            if (order.taxes.size != 0) order.showTaxDocument else 0 //check if has tax
        )

        // Reached only after both saves have run.
        listener?.goForward()
    }

    ///##### Form Manager ############
    override fun setupForm(){
        super.setupForm()
        // A fresh FormManager on each setup means a rebuild discards earlier rows. It rebuilds
        // them from the order's current fields.
        form = FormManager()

        //============ SECTION ================
        var formSection = form.formSection(getString(R.string.Info))

        //Reference
        var formRowUI =  FormRow(
            Tags.REFERENCE.tag,
            FormRowTypes.plainText,
            title = getString(R.string.Reference_optional),
            isEnabled = orderPassed == null
        )
        // An empty reference leaves the row without a value, not one holding an empty string.
        if(order.ref.isNotEmpty())
            formRowUI.setRowValue(FormRowValueObject(order.ref, order.ref))
        formSection.addRow(formRowUI)

        //SuggestedDeliveryDate
        formRowUI = FormRow(
            Tags.SUGGESTED_DELIVARY_DATE.tag,
            FormRowTypes.datePicker,
            title = getString(R.string.Date),
            isEnabled = orderPassed == null
        )

        if(order.deliveryDate.isNotEmpty()) {
            // The order stores the date as a string. It is converted to a Date for the picker, and
            // onValueChange turns it back with dateToString.
            val suggestionDate = stringToDate(order.deliveryDate)
            formRowUI.setRowValue(FormRowValueObject(suggestionDate))
        }
        formSection.addRow(formRowUI)

        //Alvedor Cost Center
        if(UserSettings.costCenterIsEnabled.invoke() == true) {
            // Cost centers are looked up by the order's customerGUID. With any results, the row is
            // a selector whose values are the CostCenter objects labelled by name.
            val costCenters = AccountController.getCostCenters(order.customerGUID)
            if(costCenters.isNotEmpty()){
                formRowUI = FormRow(
                    Tags.KRCCOST.tag,
                    FormRowTypes.customSelector,
                    title = getString(R.string.Cost_center),
                    spinnerArray = ArrayList(costCenters.map { ccost ->
                        FormRowValueObject(ccost, ccost.name)
                    }),
                    isEnabled = orderPassed == null
                )
                krCostCenterRow = formRowUI
                formSection.addRow(formRowUI)
            }else{
                // With no list, the stored code is shown read-only if it matches a center. If it
                // matches nothing, no cost center row is added at all.
                val costCenter = CostCenterRepository.findByCode(order.costCenterCode)
                if(costCenter != null){
                    formRowUI = FormRow(
                        Tags.KRCCOST.tag,
                        FormRowTypes.plainText,
                        title = getString(R.string.Cost_center),
                        isEnabled = false
                    )
                    krCostCenterRow = formRowUI
                    formRowUI.setRowValue(FormRowValueObject(costCenter, costCenter.name))
                    formSection.addRow(formRowUI)
                }
            }
        }

        //Opportunity
        if(order.customerInformation != null && !order.customerInformation!!.isVarious() && order.type == OrderType.quote &&
            LoginController.sharedInstance().hasPermissions(Permission.opportunity_View)
            ){
            // Reached only for a non-various customer on a quote with opportunity view permission.
            // The row appears only if that account has opportunities.
            val hasOpportunities = OpportunityController.accountHasOpportunities(order.customerInformation!!.GUID)
            if(hasOpportunities) {
                formRowUI = FormRow(
                    Tags.OPPORTUNITY.tag,
                    FormRowTypes.customSelector,
                    title = getString(R.string.Linked_opportunity),
                    isEnabled = orderPassed == null
                )

                // An empty opportunityGUID, or one findItem does not resolve, leaves the row
                // empty. A match is labelled as code and subject joined by " - ".
                if(order.opportunityGUID.isNotEmpty()){
                    val opportunity = OpportunityController.findItem(order.opportunityGUID)
                    if(opportunity != null){
                        val text = separateTextBy(opportunity.code, opportunity.subject, " - ")
                        formRowUI.setRowValue(FormRowValueObject(opportunity, text))
                    }
                }
                formSection.addRow(formRowUI)
            }
        }

        // The Info section is added only after all of its conditional rows are in place.
        form.addFormSection(formSection)

        //======== Taxes and RQ ========
        if((order.customerInformation != null && order.customerInformation!!.isVarious())
            || ((order.customerInformation != null && order.customerInformation!!.entityType == AccountType.customer)
                    && UserSettings.allowVatexAndRqOnExistingCustomers.invoke() == true)) {
            // Shown for various customers, and for customer-type accounts when
            // allowVatexAndRqOnExistingCustomers is true, matching the cases where next() sends
            // the tax flags. A stored 1 turns a switch on, and any other value turns it off.
            formSection = form.formSection(getString(R.string.Taxes))

            //RQ
            formRowUI = FormRow(
                Tags.HAS_EQUALIZATION_TAX.tag,
                FormRowTypes.switch,
                title = getString(R.string.Equalization_Tax),
                rowValue = FormRowValueObject(order.hasEqualizationTax == 1),
                isEnabled = orderPassed == null

            )
            formSection.addRow(formRowUI)

            //Tax exemption
            formRowUI = FormRow(
                Tags.IS_TAX_EXCLUDED.tag,
                FormRowTypes.switch,
                title = getString(R.string.Vat_Exemption),
                rowValue = FormRowValueObject(order.isTaxExclude == 1),
                isEnabled = orderPassed == null

            )
            formSection.addRow(formRowUI)

            form.addFormSection(formSection)
        }

        //======= Comments ==========
        formSection = form.formSection(getString(R.string.Comments))
        // This row has no title of its own. The section title labels it.
        formRowUI = FormRow(
            Tags.COMMENTS.tag,
            FormRowTypes.textArea,
            isEnabled = orderPassed == null
        )
        if(order.comments.isNotEmpty())
            formRowUI.setRowValue(FormRowValueObject(order.comments, order.comments))
        formSection.addRow(formRowUI)
        form.addFormSection(formSection)

        //======= Show tax document ===========
        if((LoginController.sharedInstance().hasPermissions(Permission.Order_Show_Tax_document) &&
                    order.type == OrderType.order) ||
            (LoginController.sharedInstance().hasPermissions(Permission.Quote_Show_Tax_document) &&
                    order.type == OrderType.quote)){
            // Each form build of the current cart order overwrites order.showTaxDocument with the
            // user setting for the order's type, replacing any value the order held. Each setting
            // must be non-null or !! throws. A passed order, or no permission, keeps the order's own value.
            formSection = form.formSection(getString(R.string.Document))

            //Show tax account document
            if(orderPassed == null) {
                order.showTaxDocument = if(order.type == OrderType.order){
                    UserSettings.shouldShowTaxForOrdersDocument.invoke()!!
                }else{
                    UserSettings.shouldShowTaxForQuotesDocument.invoke()!!
                }
            }

            // The switch shows the value after the overwrite above, so in edit mode it starts from
            // the user setting.
            formRowUI = FormRow(
                Tags.SHOW_TAX_DOCUMENT.tag,
                FormRowTypes.switch,
                title = getString(R.string.Show_tax_in_document),
                rowValue = FormRowValueObject(order.showTaxDocument == 1),
                isEnabled = orderPassed == null
            )
            formSection.addRow(formRowUI)

            form.addFormSection(formSection)
        }

        // Called last so that every section added above is included.
        createForm()
    }

    override fun openCustomSelectorDialog(
        title: String,
        row: FormRow,
        type: FormRowCustomSelectorType?,
        rowPosition: Int,
        sectionPosition: Int
    ) {
        // The row and its positions are passed along with this fragment so the helper can report
        // the chosen value back through the form callbacks.
        val fragment = FormGenericHelper(title, type, row, rowPosition, sectionPosition, this)
        fragment.show(parentFragmentManager.beginTransaction(), FormGenericHelper.TAG)
    }


    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        when(row.tag){
            // Cost center rows open the generic selector with no selector type.
            Tags.KRCCOST.tag ->{
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            Tags.OPPORTUNITY.tag ->{
                // The opportunity picker lists opportunity entities scoped to the order's
                // customerGUID.
                val fragment = FormEntityListHelper(
                    row.title,
                    Entity.opportunity,
                    order.customerGUID,
                    row,
                    rowPosition,
                    sectionPosition,
                    this)
                fragment.show(parentFragmentManager.beginTransaction(), FormEntityListHelper.TAG)
            }
        }
    }

    /**
     * A null newValue is ignored entirely, so a row cleared to null leaves the matching order
     * field unchanged.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)

        newValue?.let {
            when(row.tag){
                Tags.REFERENCE.tag ->{
                    // Any non-String value is stored as an empty reference.
                    order.ref = newValue as? String ?: ""
                }
                Tags.KRCCOST.tag->{
                    // The selection arrives wrapped in a FormRowValueObject. If its value is not a
                    // CostCenter, the code is cleared to "" and the row is not reloaded.
                    val costCenter = (newValue as? FormRowValueObject)?.value as? CostCenter
                    if(costCenter != null) {
                        order.costCenterCode = costCenter.code
                        reloadRow(row, newValue as? FormRowValueObject)
                    }else {
                        order.costCenterCode = ""
                    }
                }
                Tags.OPPORTUNITY.tag->{
                    // Unlike the cost center branch, a value that is not an Opportunity keeps the
                    // previously linked code and GUID.
                    val opportunity = (newValue as? FormRowValueObject)?.value as? Opportunity
                    if(opportunity != null) {
                        order.opportunityCode = opportunity.code
                        order.opportunityGUID = opportunity.GUID
                        reloadRow(row, newValue as? FormRowValueObject)
                    }
                }
                Tags.SUGGESTED_DELIVARY_DATE.tag->{
                    // A value that is not a Date is stored as an empty string.
                    order.deliveryDate = (newValue as? Date)?.let { dateToString(it) } ?: ""
                }
                Tags.COMMENTS.tag->{
                    order.comments = newValue as? String ?: ""
                }
                Tags.SHOW_TAX_DOCUMENT.tag->{
                    // Only a Boolean true maps to 1. False or any other non-null value maps to 0,
                    // and the two tax switches below follow the same rule.
                    order.showTaxDocument = if(newValue == true) 1 else 0
                }
                Tags.HAS_EQUALIZATION_TAX.tag->{
                    order.hasEqualizationTax = if(newValue == true) 1 else 0
                }
                Tags.IS_TAX_EXCLUDED.tag->{
                    order.isTaxExclude = if(newValue == true) 1 else 0
                }
            }
        }
    }

}
