/*
 * Fetches opportunities in pages of 100, optionally filtered by account or opportunity GUID, and
 * stores each page through OpportunityRepository. downloadOpportunities calls itself with skip
 * raised by limit after each full page. It runs the callback once paging ends on a short page,
 * missing data or a failed response.
 */
package net.alvedor.repcamp.api.services.onDemand

import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.api.HttpResponse
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.db.repositories.OpportunityRepository

object SyncOnDemandControllerOpportunities {
    fun get( opportunityGUID: String? = null, accountGUID: String? = null, sinceDate: String? = null, callback: () -> Unit){
        downloadOpportunities(opportunityGUID, accountGUID, 0, 100, sinceDate, {
            callback()
        })
    }
    
    // Downloads opportunities page by page, requesting the next page while a full page comes back
    private fun downloadOpportunities(opportunityGUID: String? = null, accountGUID: String? = null, skip: Int, limit: Int, sinceDate: String? = null, callback: () -> Unit){
        val urlPath = SyncItem.opportunities.stringValue
        var params = HashMap<String, String>()
        
        // customer_id limits the request to one account, and with no account GUID no customer
        // filter is sent.
        if(accountGUID != null){
            params["customer_id"] = accountGUID!!
        }
        if(opportunityGUID != null || accountGUID != null){
            params["get_all"] = "true"
        }
        
        HttpController.getData(urlPath, skip, limit, sinceDate, opportunityGUID, params, { res: HttpResponse ->
            if(res.success){
                if (res.data != null && !res.data!!.isJsonNull) {
                    // As with cases, the account's opportunities are removed on the first page only
                    // for a whole-account fetch, not when one opportunity GUID is given.
                    if (opportunityGUID == null && accountGUID != null && skip == 0){
                        OpportunityRepository.removeAllFromCustomer(accountGUID)
                    }
                    OpportunityRepository.syncTransaction(res.data!!)
                    
                    if(res.data!!.size() == 1 || res.data!!.size() < limit){
                        callback()
                    } else {
                        // skip grows by limit each round, for example 0, 100, 200, and the same
                        // filters and callback are passed down.
                        downloadOpportunities(opportunityGUID, accountGUID, skip + limit, limit, sinceDate, callback)
                    }
                } else {
                    // Null or JSON-null data stops the paging without removing the account's
                    // existing opportunities.
                    callback()
                }
            } else {
                // A failed request ends the paging, and pages already synced are kept.
                callback()
            }
        })
    }
}
