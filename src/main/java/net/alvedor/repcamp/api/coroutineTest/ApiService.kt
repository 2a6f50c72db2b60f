package net.alvedor.repcamp.api.coroutineTest

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Every call is a POST that carries its filters in the JSON body and expects a JSON array back.
 * encoded = true keeps the slashes in paths like "customers/ids" from being percent-encoded, so
 * they reach the server as path segments.
 */
interface ApiService {

    /**
     * Suspended POST request for getting objects.
     * @param syncItem base url of the item being requested
     * @param body  complete full json object with custom parameters
     *
     * @return items fetched
     */
    @POST("/{syncItem}")
    suspend fun getDataSuspended(
        @Path("syncItem", encoded = true) syncItem: String,
        @Body body: JsonObject
    ): JsonArray

    /**
     * Suspended POST request for getting ActivityCampaign objects.
     * @param filters query parameters map: like "type"
     * @param body  complete full json object with custom parameters
     *
     * @return items fetched
     */
    @POST("/campaign_activities")
    suspend fun getActivityCampaignsSuspended(
        @QueryMap filters: Map<String, String>,
        @Body body: JsonObject
    ): JsonArray

    /**
     * Suspended POST request for getting the ids of ActivityCampaign objects.
     * @param filters query parameters map: like "type"
     * @param body  complete full json object with custom parameters
     *
     * @return items fetched
     */
    @POST("/campaign_activities/ids")
    suspend fun getActivityCampaignsIdsSuspended(
        @QueryMap filters: Map<String, String>,
        @Body body: JsonObject
    ): JsonArray


}
