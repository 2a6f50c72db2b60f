/*
 * Fetches cases in pages of 100 and stores each page through CaseRepository. get starts at skip 0.
 * downloadCases calls itself with skip raised by limit until a short page, missing data or a
 * failed response, then runs the caller's callback.
 */
package net.alvedor.repcamp.api.services.onDemand

import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.api.HttpResponse
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.db.repositories.CaseRepository

object SyncOnDemandControllerCases {
    fun get( caseGUID: String? = null, accountGUID: String? = null, sinceDate: String? = null, callback: () -> Unit){
        downloadCases(caseGUID, accountGUID, 0, 100, sinceDate, {
            callback()
        })
    }
    
    // Downloads cases page by page, requesting the next page while a full page comes back
    private fun downloadCases(caseGUID: String? = null, accountGUID: String? = null, skip: Int, limit: Int, sinceDate: String? = null, callback: () -> Unit){
        val urlPath = SyncItem.cases.stringValue
        var params = HashMap<String, String>()
        
        if(accountGUID != null){
            params["customer_id"] = accountGUID!!
        }
        // A specific case GUID or an account filter both send get_all=true, and a plain sync sends
        // neither.
        if(caseGUID != null || accountGUID != null){
            params["get_all"] = "true"
        }
        
        HttpController.getData(urlPath, skip, limit, sinceDate, caseGUID, params, { res: HttpResponse ->
            if(res.success){
                if (res.data != null && !res.data!!.isJsonNull) {
                    // This runs only on the first page of an account-wide fetch, so later pages
                    // add to the rows just stored instead of wiping them.
                    if (caseGUID == null && accountGUID != null && skip == 0){
                        CaseRepository.removeAllFromCustomer(accountGUID)
                    }
                    CaseRepository.syncTransaction(res.data!!)
                    
                    // With limit 100, a page of 100 items asks for skip 100 next, while a page of
                    // 40 items ends the paging.
                    if(res.data!!.size() == 1 || res.data!!.size() < limit){
                        callback()
                    } else {
                        downloadCases(caseGUID, accountGUID, skip + limit, limit, sinceDate, callback)
                    }
                } else {
                    callback()
                }
            } else {
                // A failed response ends the paging, and pages already synced stay stored.
                callback()
            }
        })
    }
}
