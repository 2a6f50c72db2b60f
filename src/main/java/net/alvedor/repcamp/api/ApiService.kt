/*
 * Declares the Retrofit endpoints for sign-up, login, validation, on-premise instance lookup,
 * company update, password recovery and invite acceptance; each method returns an unexecuted Call
 * that the caller must execute or enqueue.
 */
package net.alvedor.repcamp.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import net.alvedor.repcamp.api.services.SignUpResponse
import net.alvedor.repcamp.api.services.SignUpValidateResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    @POST("/repcamp/register")
    fun userSignUp(@Body params: JsonObject): Call<SignUpResponse>

    /**
     * Login is the only form-encoded request here: user and password are sent as URL-encoded form
     * fields instead of a JSON body.
     */
    @FormUrlEncoded
    @POST("/private/login")
    fun userLogin(@Field("user") user: String, @Field("password") password: String): Call<JsonObject>

    @POST("/repcamp/validate")
    fun userValidate(@Body params: JsonObject): Call<SignUpValidateResponse>

    @POST("/private/validate")
    fun userPrivateValidate(@Body params: JsonObject): Call<JsonObject>

    @POST("/api/onpremise/instances")
    fun onPremise(@Body params: JsonObject): Call<JsonArray>

    @POST("/repcamp/update")
    fun updateCompany(@Body params: JsonObject): Call<Unit>

    @POST("/repcamp/recover")
    fun resetPassword(@Body params: JsonObject): Call<Unit>

    @GET
    fun acceptInvite(@Url path: String): Call<ResponseBody>

}
