/*
 * Adds Basic authentication and JSON headers to every outgoing OkHttp request, optionally
 * attaching a stored contract key and an Accept header before passing the rebuilt request down the
 * chain.
 */
package net.alvedor.repcamp.api

import net.alvedor.repcamp.AppDelegate
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

class AuthenticationInterceptor(val user: String, val password: String, val addContractKey: Boolean = true, val addAccept: Boolean = false): Interceptor {
    /**
     * Encoded once at construction, so a changed password needs a new interceptor.
     */
    private val credentials = Credentials.basic(user, password)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()
            .addHeader("Authorization", credentials)
            .addHeader("Content-Type", "application/json; charset=UTF-8")
            .addHeader("content-encoding", "utf-8")
        if(addContractKey) {
            // Read again on each request, so a newly stored contract key takes effect without
            // rebuilding the client.
            val contractKey = AppDelegate.sharedPreferences.getString("contract_key", "")
            newRequest.addHeader("contract-key", contractKey!!)
        }
        if(addAccept)
            newRequest.addHeader("Accept", "application/json")

        return chain.proceed(newRequest.build())
    }
}
