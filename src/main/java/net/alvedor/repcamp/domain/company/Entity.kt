/*
 * Names each kind of record the app handles and pairs it with the text used to store or exchange
 * it. getValue reads that text back ignoring case, toString returns it, and getTranslation gives a
 * localized label for display.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R

//This class defines every entity we will use across the project
enum class Entity(val stringValue: String)
{
    product("Products"),
    account("Customers"),
    lead("Leads"),
    suspect("Suspects"),
    task("Tasks"),
    opportunity("Opportunities"),
    order("OrderHeaders"),
    category("Categories"),
    priceList("PriceLists"),
    workOrder("Bulletins"),
    manufacturer("Manufacturers"),
    contact("Contacts"),
    caseEntity("Cases"),
    salesDocument("SalesDocuments"),
    caseProject("caseproject"),

    company("company"),
    customer("customer"),
    prospect("prospect"),

    campaignActivity("campaignActivities"),
    empty("");

    /**
     * Most entries map to a string resource, and manufacturer is shown with the Brands label.
     * salesDocument, caseProject, campaignActivity and empty fall into the empty branch, so they
     * return "".
     */
    fun getTranslation(): String
    {
        var value = ""
        when (this)
        {
            customer -> value = AppDelegate.res.getString(R.string.Customer)
            prospect -> value = AppDelegate.res.getString(R.string.Prospect)
            contact -> value = AppDelegate.res.getString(R.string.Contact)
            opportunity -> value = AppDelegate.res.getString(R.string.Opportunity)
            lead -> value = AppDelegate.res.getString(R.string.Lead)
            caseEntity -> value = AppDelegate.res.getString(R.string.Case)
            product -> value = AppDelegate.res.getString(R.string.Product)
            account -> value = AppDelegate.res.getString(R.string.Account)
            suspect -> value = AppDelegate.res.getString(R.string.Suspect)
            task -> value = AppDelegate.res.getString(R.string.task)
            order -> value = AppDelegate.res.getString(R.string.Order)
            category -> value = AppDelegate.res.getString(R.string.Category)
            priceList -> value = AppDelegate.res.getString(R.string.Price_list)
            workOrder -> value = AppDelegate.res.getString(R.string.Workorder)
            manufacturer -> value = AppDelegate.res.getString(R.string.Brands)
            company -> value = AppDelegate.res.getString(R.string.Company)
            salesDocument,
            caseProject,
            campaignActivity,
            empty
            ->
            {
            }
        }
        return value
    }

    /**
     * Returning stringValue instead of the constant name makes string templates produce, for
     * example, "OrderHeaders" for order, and getValue can parse that text back.
     */
    override fun toString(): String
    {
        return stringValue
    }

    companion object
    {
        // Matching ignores case, so "customers" yields account; any unmatched text returns empty
        // instead of throwing.
        fun getValue(value: String): Entity
        {
            for (entity in values())
            {
                if (entity.stringValue.equals(value, ignoreCase = true))
                {
                    return entity
                }
            }
            return empty
        }
    }
}
