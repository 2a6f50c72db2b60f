/*
 * Fetches leads in pages of 100, writes each page through LeadRepository.syncTransaction and
 * requests the next offset after each full page. Paging stops and the callback runs on a short
 * page, null data or an unsuccessful response, and nothing is deleted beforehand.
 */
package net.alvedor.repcamp.api.services.onDemand

import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.api.HttpResponse
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.db.repositories.LeadRepository

object SyncOnDemandControllerLeads {
    fun get( leadGUID: String? = null, sinceDate: String? = null, callback: () -> Unit){
        downloadLeads(leadGUID, 0, 100, sinceDate, {
            callback()
        })
    }
    
    // Downloads leads page by page, requesting the next page while a full page comes back
    private fun downloadLeads(leadGUID: String? = null, skip: Int, limit: Int, sinceDate: String? = null, callback: () -> Unit){
        val urlPath = SyncItem.leads.stringValue
        var params = HashMap<String, String>()
        
        // get_all is sent only when a single lead GUID is requested.
        if(leadGUID != null){
            params["get_all"] = "true"
        }
        
        HttpController.getData(urlPath, skip, limit, sinceDate, leadGUID, params, { res: HttpResponse ->
            if(res.success){
                if (res.data != null && !res.data!!.isJsonNull) {
                    LeadRepository.syncTransaction(res.data!!)
                    
                    // For example, limit 100 with 100 items calls itself again with skip 100,
                    // while 99 items finish the paging.
                    if(res.data!!.size() == 1 || res.data!!.size() < limit){
                        callback()
                    } else {
                        downloadLeads(leadGUID, skip + limit, limit, sinceDate, callback)
                    }
                } else {
                    // Null or JSON-null data ends the paging without writing anything.
                    callback()
                }
            } else {
                callback()
            }
        })
    }
}
