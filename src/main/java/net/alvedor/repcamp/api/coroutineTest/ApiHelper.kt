package net.alvedor.repcamp.api.coroutineTest

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.alvedor.repcamp.api.SyncItem

class ApiHelper(private val apiService: ApiService) {

    /**
     * Suspended POST request for getting one or more objects, given the base URL passed and other optional parameters like filters
     * or since date for getting all items from that date.
     * @param context context
     * @param baseURL string of item base URL, like SyncItem.leads
     * @param skip int indicating number of items to skip (used for pagination)
     * @param take int indicating number of items to take (used for pagination)
     * @param sinceDate time indicating date from which items will be synched
     * @param singleObjectGUID id of a single item to fetch
     * @param additionalBodyParameters custom additional parameters to be sent in POST body.
     * IMPORTANT: don't include as additional parameters the parameters "seller_id", "id", "skip", "limit", "date_last_sync" nor "date_sync"
     * since these are reserved for the purpose above and would be overwritten by the additional ones!! other sync parameters like "metadata" set as true or custom ones will be included
     *
     * @return item/s fetched
     */
    suspend fun getData(
        context: Context,
        baseURL: String,
        skip: Int? = null,
        take: Int? = null,
        sinceDate: String? = null,
        singleObjectGUID: String? = null,
        additionalBodyParameters: HashMap<String, String> = HashMap()
    ): JsonArray {
        // A missing seller_id or provisional_sync_datetime still adds its field, with the default
        // value, instead of omitting it.
        val sharedPref: SharedPreferences =
            context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
        val jsonObject = JsonObject()
        jsonObject.addProperty("seller_id", sharedPref.getString("seller_id", ""))
        // A GUID fetch sends "id" and drops the date filters, even when sinceDate is given.
        if (singleObjectGUID == null) {
            if (sinceDate != null) {// indicates the value of the date for the last sync to compare the changes
                jsonObject.addProperty("date_last_sync", sinceDate)
                // date_sync goes out only together with date_last_sync, and it comes from the
                // stored provisional timestamp rather than the current time.
                jsonObject.addProperty(
                    "date_sync",
                    sharedPref.getString("provisional_sync_datetime", "")
                )
            }
        } else {// indicates the id of a single object to fetch
            jsonObject.addProperty("id", singleObjectGUID)
        }
        // The paging fields are independent of the id branch, so they are also sent with
        // single-object fetches.
        if (skip != null) {// to indicate the page
            jsonObject.addProperty("skip", skip)
        }
        if (take != null) {// indicates amount of items per page
            jsonObject.addProperty("limit", take)
        }
        if (!additionalBodyParameters.isEmpty()) {
            // Iterating HashMap through for loop
            for ((key, value) in additionalBodyParameters) {
                // Added last, so a reserved key in the map overwrites the value set above.
                jsonObject.addProperty(key, value)
            }
        }
        // ActivityCampaigns have their own endpoints, called with the type "prospecting" as query parameter
        return if (baseURL == SyncItem.activityCampaigns.stringValue)
            // Both campaign branches send the same body as the generic call; only the endpoint and
            // the "type" query differ.
            apiService.getActivityCampaignsSuspended(
                hashMapOf("type" to "prospecting"),
                jsonObject
            )
        else if (baseURL == SyncItem.activityCampaigns_ids.stringValue)
            apiService.getActivityCampaignsIdsSuspended(
                hashMapOf("type" to "prospecting"),
                jsonObject
            )
        else
            apiService.getDataSuspended(baseURL, jsonObject)
    }
}
