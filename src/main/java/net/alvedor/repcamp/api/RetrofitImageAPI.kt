/*
 * Fetches media as a raw body from a caller-supplied URL.
 */
package net.alvedor.repcamp.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface RetrofitImageAPI {
    @GET
    fun getMedia(@Url path: String): Call<ResponseBody>
}
