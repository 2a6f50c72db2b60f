package net.alvedor.repcamp.api.services

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.JsonObject

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.utils.BitmapUtils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The account calls of the sign-up service (/repcamp/...): checking an e-mail, creating a user,
 * naming the new company, recovering a password and accepting an invitation. Like login, they
 * use the endpoint's basic credentials, not the user's.
 */
object SignUpController {

    /**
     * Asks what the e-mail may do. An e-mail that already has companies should sign in; one with
     * none may sign up, and its pending invitations come back on the user. A message from the
     * service with neither companies nor invitations is the irregular case. The message is the
     * service's, or the error text when the call fails.
     */
    fun validate(context: Context, email: String, endpoint: Endpoint, showProgressDialog: Boolean = false,
                 completion: (SignUpStep, SignUpUser?, String) -> Unit) {
        val dialog          = LoadingDialog(context)
        if(showProgressDialog) dialog.startLoadingDialog()

        val params          = JsonObject()
        params.addProperty("email", email)

        HttpController.getApiService(endpoint.api).userValidate(params).enqueue(object : Callback<SignUpValidateResponse> {
            override fun onResponse(call: Call<SignUpValidateResponse>, response: Response<SignUpValidateResponse>) {
                if(showProgressDialog) dialog.dismissDialog()
                val body    = response.body()

                if(!response.isSuccessful || body == null) {
                    completion(SignUpStep.error, null, errorMessage(context, response))
                    return
                }

                val user    = SignUpUser(email)
                user.invites = numbered(body.invites)

                val step    = when {
                    body.companies > 0 -> SignUpStep.shouldSignIn
                    user.invites.isEmpty() && body.message.isNotEmpty() -> SignUpStep.irregularSituationWithNoCompaniesNoInvites
                    else -> SignUpStep.readyToSignUp
                }
                completion(step, user, body.message)
            }

            override fun onFailure(call: Call<SignUpValidateResponse>, t: Throwable) {
                if(showProgressDialog) dialog.dismissDialog()
                completion(SignUpStep.error, null, context.getString(R.string.E0000))
            }
        })
    }

    /**
     * Creates the user. On success the same user comes back carrying its new id, the contract of
     * its company and its pending invitations; on failure the user is null.
     */
    fun signUp(context: Context, user: SignUpUser, endpoint: Endpoint, completion: (Boolean, SignUpUser?) -> Unit) {
        val params          = JsonObject()
        params.addProperty("email", user.email)
        params.addProperty("password", user.password)
        params.addProperty("firstname", user.name)
        params.addProperty("lastname", user.lastName)
        user.avatar?.let { params.addProperty("image", encode(it)) }

        HttpController.getApiService(endpoint.api).userSignUp(params).enqueue(object : Callback<SignUpResponse> {
            override fun onResponse(call: Call<SignUpResponse>, response: Response<SignUpResponse>) {
                val body    = response.body()

                if(response.isSuccessful && body != null) {
                    user.id                     = body.user
                    user.newCompany.contract    = body.contract
                    user.invites                = numbered(body.invites)
                    completion(true, user)
                }
                else completion(false, null)
            }

            override fun onFailure(call: Call<SignUpResponse>, t: Throwable) {
                completion(false, null)
            }
        })
    }

    /**
     * Saves the new company of a signed-up user: its name, cover and the sample data chosen.
     */
    fun updateCompany(context: Context, user: SignUpUser, endpoint: Endpoint, completion: (Boolean) -> Unit) {
        val params          = JsonObject()
        params.addProperty("email", user.email)
        params.addProperty("contract", user.newCompany.contract)
        params.addProperty("company", user.newCompany.name)
        params.addProperty("sample", user.newCompany.sampleData?.key ?: "")
        user.newCompany.cover?.let { params.addProperty("cover", encode(it)) }

        HttpController.getApiService(endpoint.api).updateCompany(params).enqueue(object : Callback<Unit> {
            override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                completion(response.isSuccessful)
            }

            override fun onFailure(call: Call<Unit>, t: Throwable) {
                completion(false)
            }
        })
    }

    /**
     * Asks the service to mail a password reset to the e-mail. The message is empty on success.
     */
    fun resetPassword(context: Context, email: String, endpoint: Endpoint, completion: (Boolean, String) -> Unit) {
        val params          = JsonObject()
        params.addProperty("email", email)

        HttpController.getApiService(endpoint.api).resetPassword(params).enqueue(object : Callback<Unit> {
            override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                completion(response.isSuccessful, if(response.isSuccessful) "" else errorMessage(context, response))
            }

            override fun onFailure(call: Call<Unit>, t: Throwable) {
                completion(false, context.getString(R.string.E0000))
            }
        })
    }

    /**
     * Opens the invitation's link, which adds the invited company to the user's companies.
     */
    fun acceptInvite(context: Context, invitation: SignUpInvite, completion: (Boolean) -> Unit) {
        HttpController.getApiService(Endpoint().api).acceptInvite(invitation.link).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                completion(response.isSuccessful)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                completion(false)
            }
        })
    }

    /**
     * Invitations are numbered by position, so SignUpUser.deleteInvite and Company(invitation)
     * can refer to them by id.
     */
    private fun numbered(invites: ArrayList<SignUpInvite>): ArrayList<SignUpInvite> {
        invites.forEachIndexed { index, invite -> invite.id = index }
        return invites
    }

    private fun encode(bitmap: Bitmap): String =
        Base64.encodeToString(BitmapUtils.convertBitmapToByteArray(bitmap), Base64.NO_WRAP)

    /**
     * The service's error message, or the generic one when the body has none.
     */
    private fun errorMessage(context: Context, response: Response<*>): String {
        val message = try {
            Gson().fromJson(response.errorBody()?.charStream(), MyErrorMessage::class.java)?.message
        } catch (e: Exception) {
            null
        }
        return if(message.isNullOrEmpty()) context.getString(R.string.E0000) else message
    }
}
