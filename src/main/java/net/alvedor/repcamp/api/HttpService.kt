/*
 * Declares generic Retrofit calls that take the endpoint path as a string for each HTTP verb, plus
 * fixed POST routes that take query maps and JSON bodies and return arrays.
 */
package net.alvedor.repcamp.api

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface HttpService {

    /**
     * encoded = true inserts the path unescaped, so slashes in url stay path separators instead of
     * becoming %2F.
     */
    @GET("/{url}")
    fun httpGetData(@Path(value = "url", encoded = true) url: String): Call<JsonObject>

    @POST("/{url}")
    fun httpPostData(@Path(value = "url", encoded = true) url: String, @Body jsonObject: JsonObject): Call<JsonObject>

    @PUT("/{url}")
    fun httpPutData(@Path(value = "url", encoded = true) url: String, @Body jsonObject: JsonObject): Call<JsonObject>

    @HTTP(method = "DELETE", path = "/{url}", hasBody = true)
    fun httpDeleteData(@Path(value = "url", encoded = true) url: String, @Body jsonObject: JsonObject?): Call<JsonObject>

    /**
     * HEAD responses have no body, so the Call is typed Void and only the status and headers are
     * usable.
     */
    @HEAD("/{url}")
    fun httpHeadData(@Path(value = "url", encoded = true) url: String): Call<Void>

    @HTTP(method = "OPTIONS", path = "/{url}", hasBody = true)
    fun httpOptionData(@Path(value = "url", encoded = true) url: String, @Body jsonObject: JsonObject?): Call<JsonObject>

    @PATCH("/{url}")
    fun httpPatchData(@Path(value = "url", encoded = true) url: String, @Body jsonObject: JsonObject?): Call<JsonObject>

    /**
     * Same PUT route shape as httpPutData but typed JsonElement, so the response may be an array
     * or a primitive as well as an object.
     */
    @PUT("/{url}")
    fun uploadFile(@Path(value = "url", encoded = true) url: String, @Body jsonObject: JsonObject?): Call<JsonElement>

    @POST("/{syncItem}")
    fun getData(@Path(value = "syncItem", encoded = true) syncItem: String, @Body jsonObject: JsonObject): Call<JsonArray>?

    @POST("/campaign_activities")
    fun getActivityCampaigns(@QueryMap options: Map<String, String>, @Body jsonObject: JsonObject): Call<JsonArray>?

    @POST("/campaign_activities/ids")
    fun getActivityCampaignsIds(@QueryMap options: Map<String, String>, @Body jsonObject: JsonObject): Call<JsonArray>?

    @POST("/{type}")
    fun addData(@Path(value = "type", encoded = true) type: String, @Body jsonObject: JsonObject): Call<JsonObject>?

    @POST("/lastsales")
    fun getLastSales(@QueryMap options: Map<String, String>, @Body jsonObject: JsonObject): Call<JsonArray>?

    @POST("/quotationstatistics")
    fun getQuotationStatistics(@QueryMap options: Map<String, String>, @Body jsonObject: JsonObject): Call<JsonArray>?
}
