/*
 * Holds a sales document's data as mutable fields: identifiers, account and contact references
 * with copied codes and names, addresses, currency, totals, discounts, dates and tax settings.
 * Most fields default to empty strings, zeros or null. The type field and the created, updated and
 * dateModified dates are lateinit and must be assigned before they are read. getAccountMainName
 * looks through relatedAccounts to find the name of an account linked under a given relation.
 */
package net.alvedor.repcamp.domain.company

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType

class SalesDocument {

	var GUID: String = ""
	var serverCode: Int = 0
	var serverCodePrefix: String = ""
	var code: String = ""
	var uniqueCode: String = ""
	var ref: String = ""
	var latitude: Double? = null
	var longitude: Double? = null

	lateinit var type: SalesDocumentType
	var accountGUID: String = ""
	var account: Account? = null
	var accountCode: String = ""
	var accountName: String = ""
	var contactGUID: String = ""
	var contact: Contact? = null
	var contactCode: String = ""
	var contactName: String = ""
	var paymentMethod: String = ""
	var paymentMethodCode: String = ""
	var paymentAddress: Address? = null
	var shippingAddress: Address? = null
	var currency: String = ""
	var currencySymbol: String = ""
	var currencyValue: Double = 0.0
	var total: Double = 0.0
	var subTotal: Double = 0.0
	var totalDueDelivery: Double = 0.0
	var subTotalDueDelivery: Double = 0.0
	var discount: Double = 0.0
	var discount2: Double = 0.0
	var cashDiscount: Double = 0.0
	var interests: Double = 0.0
	var date: Date? = null
	var deliveryDate: Date? = null
	lateinit var created: Date
	lateinit var updated: Date
	lateinit var dateModified: Date
	var flag: Int = 0
	var isTaxExcluded: Int = 0
	var isVarious: Int = 0
	var isFromProspect: Int = 0
	var round:Int = 0
	var comments: String = ""
	var priceList: String = ""
	var priceListCode: String = ""
	var status: String = ""

	var specialDiscount: Double = 0.0
	var taxCode: String = ""
	var taxInfo: Tax = Tax()
	var opportunityCode: String = ""
	var opportunitySum: Double = 0.0
	var invoiceCode: String = ""

	/**
	 * Nullable, so besides true and false it can hold a third state; it starts as null.
	 */
	var hasPendingPayments: Boolean? = null

	var aplicarKrTasa1: Int = 0
	var aplicarKrTasa2: Int = 0
	var hasEqualizationTax: Int = 0

	var documentInboxCode: String = ""
	var krRep1Code: String = ""
	var krRep2Code: String = ""
	var krRep3Code: String = ""
	var krCustomerCode: String = ""
	var costCenterCode: String = ""

	/**
	 * Starts empty. Several entries may share a relation; getAccountMainName uses only the first
	 * one.
	 */
	var relatedAccounts = ArrayList<RelatedAccount>()

	/**
	 * Returns the accountName of the first entry whose relation equals the given type, or "" when
	 * nothing matches or the list is empty.
	 */
	fun getAccountMainName(type: AccountMasterType): String{
		return relatedAccounts.firstOrNull { it.relation == type }?.accountName ?: ""
	}
}
