/*
 * Signs a user in against a server endpoint and, on success, stores the user, their companies,
 * each company's settings and permissions, and the password in encrypted preferences. When there
 * is no network or the server does not give a final answer, it falls back to an offline check
 * against that stored password. After login, proceedToApp writes the chosen user and company into
 * shared preferences, opens the company database, resets other controllers and fills the shared
 * instance's loggedInUser, loggedInCompany and userPermissions, which hasPermissions reads.
 * validate later re-checks the device with the server and may refresh, block or wipe stored data,
 * and logOutFromApp clears the session keys and in-memory state. retrieveEndPoint looks up
 * on-premise endpoints for an email through its own Retrofit client.
 */
package net.alvedor.repcamp.api.services

import android.app.Activity
import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.ApiService
import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.db.CompanyDB
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.CompanyRepository
import net.alvedor.repcamp.db.repositories.ParameterRepository
import net.alvedor.repcamp.db.repositories.UserRepository
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Device
import net.alvedor.repcamp.domain.company.LOCAL_SETTINGS
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.supervis.Company
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.EndpointType
import net.alvedor.repcamp.domain.supervis.Parameter
import net.alvedor.repcamp.domain.supervis.RepCampAPIError
import net.alvedor.repcamp.domain.supervis.User
import net.alvedor.repcamp.domain.supervis.ValidateEmailResponse
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.menu.ApplicationArea
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.NetworkUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Callers normally reach this class through sharedInstance(). proceedToApp and updateCompanyData
 * write the signed-in state into that shared instance rather than into this, so a separately
 * constructed controller would not see those changes.
 */
class LoginController {

    /**
     * Resets only the three in-memory fields and leaves preferences and the database alone. In
     * this class it is called only from logOutFromApp.
     */
    private fun clearLoginData() {
        this.loggedInUser = null
        this.loggedInCompany = null
        this.userPermissions = emptyList()
    }

    // Callers use both the property and the getX()/setX() forms; the JVM names keep them apart.
    var loggedInUser: User? = null
        /**
         * Only the setter is renamed, because setLoggedInUser(User?) is declared explicitly below.
         * The getter keeps the default JVM name getLoggedInUser, which nothing here declares.
         */
        @JvmName("loggedInUser") set
    var loggedInCompany: Company? = null
        /**
         * Both accessors are renamed because getLoggedInCompany() and setLoggedInCompany(Company?)
         * are declared explicitly below and would otherwise have the same JVM signatures.
         */
        @JvmName("loggedInCompany") get @JvmName("loggedInCompany") set
    /**
     * Permission keys of the logged-in company. loadPermissions fills it from the stored company
     * row, clearLoginData empties it, and hasPermissions checks keys against it.
     */
    var userPermissions: List<String> = emptyList()
    fun setLoggedInUser(user: User?) { loggedInUser = user }
    fun getLoggedInCompany() = loggedInCompany
    fun setLoggedInCompany(company: Company?) { loggedInCompany = company }
    /**
     * Has no backing field, so every read queries UserRepository again.
     */
    val storedUsers @JvmName("storedUsers") get() = getStoredUsers()
    val loggedInCompanyName @JvmName("loggedInCompanyName") get() = getLoggedInCompanyName()

    companion object {
        // Created lazily on the first sharedInstance() call and never cleared afterwards.
        private var INSTANCE: LoginController? = null

        // Returns the same controller on every call after the first.
        fun sharedInstance(): LoginController {
            if (INSTANCE == null) {
                INSTANCE           = LoginController()
            }
            return INSTANCE!!
        }
    }

    /**
     * Delivers the result only through callback. Offline, the callback runs synchronously before
     * login returns. Online, it runs later from the Retrofit callback, after the dialog (if shown)
     * and before it is dismissed.
     */
    fun login(context: Context, endpoint: Endpoint, username: String, password: String,
              showProgressDialog: Boolean = true,
              callback: (UserLogin) -> Unit) {

        if(!NetworkUtils.isConnectedToNetwork(context)) {
            // No forcedMessage is passed here, so a failed offline login carries the No_connection
            // text.
            val uLogin          = this.tryLocalLoginWithPassword(username, password, endpoint.web)
            callback(uLogin)
        }
        else {
            // The dialog is always constructed, but it is shown and dismissed only when
            // showProgressDialog is true.
            val dialog      = LoadingDialog(context)
            if(showProgressDialog) dialog.startLoadingDialog()

            // Credentials go to the endpoint's api URL. The web URL is used later only to build
            // the key for the stored password.
            val loginCall   = HttpController.getApiService(endpoint.api).userLogin(username, password)
            loginCall.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    when {
                        response.code() == 200 -> {
                            if(response.body() != null) {
                                val body        = response.body()!!
                                val jsonUser    = body.get("user")
                                // The response must contain user._id as a string. It becomes the
                                // GUID used to look up an existing local user.
                                val uid         = jsonUser.asJsonObject.get("_id").asString
                                val responseUser = User(uid)

                                // Prefers the stored user, so local fields the response does not
                                // carry are kept. The JSON fields below then overwrite only the
                                // values that are present and not JSON null.
                                val user        = UserRepository.find(responseUser.userGUID, false) ?: responseUser

                                // Each has/isJsonNull guard leaves the previous value in place
                                // when a field is missing or null. A new User keeps its defaults
                                // in that case.
                                if(jsonUser.asJsonObject.has("_id") && !jsonUser.asJsonObject["_id"].isJsonNull)
                                    user.userGUID               = jsonUser.asJsonObject["_id"].asString

                                if(jsonUser.asJsonObject.has("image_uri") && !jsonUser.asJsonObject["image_uri"].isJsonNull)
                                    user.imageUri               = jsonUser.asJsonObject["image_uri"].asString

                                if(jsonUser.asJsonObject.has("firstname") && !jsonUser.asJsonObject["firstname"].isJsonNull)
                                    user.firstName               = jsonUser.asJsonObject["firstname"].asString

                                if(jsonUser.asJsonObject.has("lastname") && !jsonUser.asJsonObject["lastname"].isJsonNull)
                                    user.lastName               = jsonUser.asJsonObject["lastname"].asString

                                if(jsonUser.asJsonObject.has("email") && !jsonUser.asJsonObject["email"].isJsonNull)
                                    user.email               = jsonUser.asJsonObject["email"].asString

                                if(jsonUser.asJsonObject.has("country") && !jsonUser.asJsonObject["country"].isJsonNull)
                                    user.country               = jsonUser.asJsonObject["country"].asString

                                // Builds the key from endpoint.web and username with "/" via
                                // separateTextBy. tryLocalLogin and tryLocalLoginWithPassword
                                // build the same key, so this saved password is what later offline
                                // logins compare against.
                                val ekey = separateTextBy(endpoint.web,  username, "/")
                                // The password is saved before the blocked check, so a user who
                                // turns out to be blocked still has it stored.
                                AppDelegate.encryptedSharedPreferences.edit().putString(ekey, password).apply()
                                
                                if(jsonUser.asJsonObject.has("is_blocked") && !jsonUser.asJsonObject["is_blocked"].isJsonNull)
                                    // Read as an Int; only the value 1 is treated as blocked by
                                    // the check after the company loop.
                                    user.isBlocked               = jsonUser.asJsonObject["is_blocked"].asInt

                                // created_at and updated_at must be present. They are parsed with
                                // stringToDate's default format, unlike the RFC3339 format used
                                // for companies, and the !! throws when parsing returns null.
                                val ucrdatestr                  = jsonUser.asJsonObject["created_at"].asString
                                user.created                    = ucrdatestr.stringToDate()!!

                                val uupdatestr                  = jsonUser.asJsonObject["updated_at"].asString
                                user.updated                    = uupdatestr.stringToDate()!!
                                // proceedToApp later copies this endpoint's web and api URLs into
                                // shared preferences.
                                user.targetEndpoint             = endpoint

                                // add is called both for a user found in the repository and for a
                                // new one built from the response.
                                UserRepository.add(user)

                                // Flag all currently stored companies for this user as 1
                                CompanyRepository.flagAll(1, user.userGUID)

                                // The response must contain a "companies" key. When it is JSON
                                // null or an empty array, the loop is skipped, every company still
                                // flagged 1 stays flagged, and all of them are removed by the
                                // sweep after the loop.
                                val jCompanies = body.get("companies")
                                if(!jCompanies.isJsonNull && jCompanies.asJsonArray.size() > 0) {
                                    for (jElem in jCompanies.asJsonArray) {
                                        // Gson fills the simple fields. Dates and the optional
                                        // fields below are read from the raw jElem so that their
                                        // null and missing cases can be handled.
                                        val companyFromJSON             = Gson().fromJson(jElem, Company::class.java)

                                        val storedCompany: Company?
                                        val lastCompanyUserGUID         = companyFromJSON.companyUserGUID

                                        // The lookup is by companyUserGUID. A hit updates the
                                        // stored row in place; a miss creates a new Company.
                                        storedCompany   = CompanyRepository.find(lastCompanyUserGUID)

                                        val companyUserGUID: String

                                        // In the update branch deviceGUID is left as stored, while
                                        // a new company starts with an empty deviceGUID.
                                        // updateCompanyData is what later sets it from the
                                        // validate response.
                                        if(storedCompany != null) {
                                            storedCompany.companyUserGUID       = companyFromJSON.companyUserGUID
                                            storedCompany.companyGUID           = companyFromJSON.companyGUID
                                            storedCompany.userGUID              = user.userGUID
                                            storedCompany.contractGUID          = companyFromJSON.contractGUID
                                            storedCompany.name                  = companyFromJSON.name
                                            storedCompany.code                  = companyFromJSON.code

                                            val crdatestr           = jElem.asJsonObject["created_at"].asString
                                            // Company dates use DateFormat.RFC3339Format; a
                                            // missing field or a failed parse throws.
                                            storedCompany.created               = crdatestr.stringToDate(DateFormat.RFC3339Format.format)!!

                                            val updatestr           = jElem.asJsonObject["updated_at"].asString
                                            storedCompany.updated               = updatestr.stringToDate(DateFormat.RFC3339Format.format)!!

                                            storedCompany.status                = companyFromJSON.status
                                            storedCompany.field                 = companyFromJSON.field
                                            storedCompany.imageUri              = companyFromJSON.imageUri
                                            storedCompany.logoUri               = companyFromJSON.logoUri

                                            val iiwo                = jElem.asJsonObject.has("is_integrated_with_office")
                                                    && !jElem.asJsonObject["is_integrated_with_office"].isJsonNull

                                            // Stored as 1 only when the field is present, not null
                                            // and true; otherwise 0.
                                            storedCompany.isIntegratedWithOffice  = if(iiwo && jElem.asJsonObject["is_integrated_with_office"] != null && jElem.asJsonObject["is_integrated_with_office"].asBoolean) 1
                                                                      else
                                                                          0

                                            val hasErp  = jElem.asJsonObject.has("erp_id") && !jElem.asJsonObject["erp_id"].isJsonNull &&
                                                    jElem.asJsonObject["erp_id"] != null
                                            // erpId becomes "" when the field is missing, JSON
                                            // null, or the text "null" in any letter case, e.g.
                                            // "Null" uppercases to "NULL" and is dropped.
                                            storedCompany.erpId = if(hasErp && jElem.asJsonObject["erp_id"].asString.uppercase(Locale.ROOT) !=
                                                "null".uppercase(Locale.ROOT))
                                                jElem.asJsonObject["erp_id"].asString
                                            else ""

                                            val hasAlias  = jElem.asJsonObject.has("alias") && !jElem.asJsonObject["alias"].isJsonNull &&
                                                    jElem.asJsonObject["alias"] != null
                                            // repAlias follows the same rule as erpId: missing,
                                            // JSON null or the text "null" in any case gives "".
                                            storedCompany.repAlias = if(hasAlias && jElem.asJsonObject["alias"].asString
                                                    .uppercase(Locale.ROOT) !=
                                                "null".uppercase(Locale.ROOT))
                                                jElem.asJsonObject["alias"].asString
                                            else ""

                                            // Flag 0 marks the company as returned by this login,
                                            // so the sweep after the loop keeps it.
                                            storedCompany.flag                  = 0
                                            val codes = jElem.asJsonObject["seller_codes"]
                                            // Only the first seller code is kept, e.g. ["A1","B2"]
                                            // gives "A1". A missing, null or empty array gives "".
                                            storedCompany.repCode               = if(codes != null && !codes.isJsonNull && codes.asJsonArray.size() > 0) codes.asJsonArray[0].asString else ""
                                            // Assigned in both branches, so the val is definitely
                                            // set before the settings and permissions calls below
                                            // use it.
                                            companyUserGUID         = storedCompany.companyUserGUID

                                            // Downloads from imageUri, not logoUri, and only when
                                            // imageUri is non-empty; saveLogo further skips
                                            // non-image extensions.
                                            if(storedCompany.imageUri.isNotEmpty()) saveLogo(storedCompany.imageUri, storedCompany.companyUserGUID, storedCompany.getLogoExt())

                                            CompanyRepository.modify(storedCompany)
                                        } else {
                                            // New rows get the same field rules as the update
                                            // branch, plus an empty deviceGUID.
                                            val createdCompany                  = Company()

                                            createdCompany.companyUserGUID      = companyFromJSON.companyUserGUID
                                            createdCompany.companyGUID          = companyFromJSON.companyGUID
                                            createdCompany.userGUID             = user.userGUID
                                            createdCompany.deviceGUID           = ""
                                            createdCompany.contractGUID         = companyFromJSON.contractGUID
                                            createdCompany.name                 = companyFromJSON.name
                                            createdCompany.code                 = companyFromJSON.code

                                            val crdatestr                       = jElem.asJsonObject["created_at"].asString
                                            createdCompany.created              = crdatestr.stringToDate(DateFormat.RFC3339Format.format)!!

                                            val updatestr                       = jElem.asJsonObject["updated_at"].asString
                                            createdCompany.updated              = updatestr.stringToDate(DateFormat.RFC3339Format.format)!!

                                            createdCompany.status               = companyFromJSON.status
                                            createdCompany.field                = companyFromJSON.field
                                            createdCompany.imageUri             = companyFromJSON.imageUri
                                            createdCompany.logoUri              = companyFromJSON.logoUri

                                            val iiwo                            = jElem.asJsonObject.has("is_integrated_with_office")
                                                    && !jElem.asJsonObject["is_integrated_with_office"].isJsonNull

                                            createdCompany.isIntegratedWithOffice = if(iiwo && jElem.asJsonObject["is_integrated_with_office"] != null && jElem.asJsonObject["is_integrated_with_office"].asBoolean) 1
                                                                                  else
                                                                                      0

                                            // Same conditions as in the update branch, only in a
                                            // different order.
                                            val hasErp                          = jElem.asJsonObject.has("erp_id") && jElem.asJsonObject["erp_id"] != null &&
                                                    !jElem.asJsonObject["erp_id"].isJsonNull
                                            createdCompany.erpId = if(hasErp && jElem.asJsonObject["erp_id"].asString.uppercase(Locale.ROOT) !=
                                                "null".uppercase(Locale.ROOT))
                                                jElem.asJsonObject["erp_id"].asString
                                            else ""

                                            val hasAlias                        = jElem.asJsonObject.has("alias") &&
                                                    !jElem.asJsonObject["alias"].isJsonNull
                                                    && jElem.asJsonObject["alias"] != null
                                            createdCompany.repAlias = if(hasAlias && jElem.asJsonObject["alias"].asString
                                                    .uppercase(Locale.ROOT) !=
                                                "null".uppercase(Locale.ROOT))
                                                jElem.asJsonObject["alias"].asString
                                            else ""

                                            // Set to 0 for the same reason as in the update
                                            // branch, so the sweep keeps new companies too.
                                            createdCompany.flag                 = 0
                                            val codes                           = jElem.asJsonObject["seller_codes"]
                                            createdCompany.repCode              = if(codes != null && !codes.isJsonNull && codes.asJsonArray.size() > 0) codes.asJsonArray[0].asString else ""
                                            companyUserGUID                     = createdCompany.companyUserGUID

                                            if(createdCompany.imageUri.isNotEmpty()) saveLogo(createdCompany.imageUri, createdCompany.companyUserGUID, createdCompany.getLogoExt())

                                            CompanyRepository.add(createdCompany)
                                        }

                                        // Any of these three may be missing or null;
                                        // saveCompanyUserSettings replaces the non-local
                                        // parameters even when all three are absent.
                                        val jsonParams          = jElem.asJsonObject["settings"]
                                        val jsonKrParams        = jElem.asJsonObject["kr_settings"]
                                        val jsonParamsNew       = jElem.asJsonObject["params"]
                                        saveCompanyUserSettings(companyUserGUID, jsonParams, jsonKrParams, jsonParamsNew)

                                        // "permissions" must be a JSON array, otherwise this
                                        // throws. It is stored as one string built by
                                        // GeneralUtils.jsonArrayToString with ";".
                                        val jPerms          = jElem.asJsonObject["permissions"].asJsonArray
                                        CompanyRepository.setPermissions(companyUserGUID,
                                            GeneralUtils.jsonArrayToString(jPerms, ";"))
                                    }
                                }

                                // Completes the mark-and-sweep started by flagAll. Companies of
                                // this user not returned by the server keep flag 1 and are deleted
                                // with their folder and database. The query does not filter by
                                // user, so it removes any stored company with flag 1.
                                removeAllCompaniesFlagged(1)

                                // Check if user is blocked
                                if(user.isBlocked == 1) {
                                    // A blocked user is reported with success false, but the
                                    // UserLogin carries the fully updated user, and the user and
                                    // companies are already saved.
                                    callback(UserLogin(user, RepCampAPIError.userIsBlocked,
                                        context.getString(R.string.E0BLK), false))
                                }
                                else {
                                    val userLogin   = UserLogin(user, success = true)
                                    callback(userLogin)
                                }
                                // Dismissed after the callback, so the callback runs while the
                                // dialog is still showing.
                                if(showProgressDialog) dialog.dismissDialog()
                            }
                        }
                        // Only 401 and 500 are decoded as API errors; every other status goes to
                        // the local-login fallback.
                        response.code() == 401 || response.code() == 500 -> {
                            val error       = try {
                                val message: MyErrorMessage

                                val gson            = Gson()
                                // Any failure while reading or parsing the error body, including a
                                // missing body or code, ends in the catch and maps to
                                // unknownErrorCouldNotContactServer.
                                message             = gson.fromJson(response.errorBody()?.charStream(), MyErrorMessage::class.java)
                                RepCampAPIError.getValue(message.code)
                            }
                            catch (jse: Exception) {
                                RepCampAPIError.unknownErrorCouldNotContactServer
                            }

                            // A wrong password, a blocked user or a missing user is final: there is
                            // no offline fallback, so a cached password cannot log in once the
                            // server rejects it. The returned User is empty.
                            if (error == RepCampAPIError.incorrectPassword || error == RepCampAPIError.userIsBlocked
                                || error == RepCampAPIError.userDoesNotExist) {
                                // The message is the string resource named by error.value; when
                                // that lookup returns null, R.string.E0BLK is used.
                                callback(UserLogin(User(), error,
                                    context.resources.stringFromResourcesByName(error.value)
                                        ?: context.getString(R.string.E0BLK), false))
                            } else {
                                // Other API errors, including the
                                // unknownErrorCouldNotContactServer fallback, try the stored
                                // password. A failure then carries the error_unknown text instead
                                // of No_connection.
                                val ul      = tryLocalLoginWithPassword(username, password, endpoint.web,
                                    context.getString(R.string.error_unknown))
                                callback(ul)
                            }

                            if(showProgressDialog) dialog.dismissDialog()
                        } else -> {
                            // Any status other than 200, 401 or 500 takes the same local-login
                            // fallback.
                            val ul      = tryLocalLoginWithPassword(username, password, endpoint.web,
                                context.getString(R.string.error_unknown))
                            callback(ul)
                            if(showProgressDialog) dialog.dismissDialog()
                        }
                    }
                }
                // Transport failures such as timeouts also fall back to the stored password.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    val ul      = tryLocalLoginWithPassword(username, password, endpoint.web,
                        context.getString(R.string.error_unknown))
                    callback(ul)
                    if(showProgressDialog) dialog.dismissDialog()
                }
            })
        }
    }

    /**
     * Does not compare any password: it succeeds when a non-empty password is stored under the
     * endpoint/username key and UserRepository.localLogin finds the user. errorMessage is filled
     * even on success, so callers must check success.
     */
    internal fun tryLocalLogin(username: String, endpoint: String?, forcedMessage: String? = null): UserLogin {
        val userLogin   = UserLogin()
        userLogin.errorMessage = AppDelegate.res.getString(R.string.No_connection)

        // A forcedMessage replaces the No_connection text for both results.
        if(forcedMessage != null) userLogin.errorMessage = forcedMessage

        // With no endpoint given, it uses the "endpoint-web" value proceedToApp stored last, or ""
        // when none was stored, which then yields a different key.
        val endp = if(endpoint.isNullOrEmpty()) {
            AppDelegate.sharedPreferences.getString("endpoint-web", "")!!}
        else endpoint

        val ekey = separateTextBy(endp,  username, "/")
        val storedPwd                       = AppDelegate.encryptedSharedPreferences.getString(ekey, "")
        val usr                             = UserRepository.localLogin(username)

        // Both conditions are required: a stored user alone, without a saved password, fails.
        return if(usr != null && storedPwd != null && storedPwd.isNotEmpty()) {
            userLogin.success   = true
            userLogin.user      = usr
            userLogin
        }
        else {
            userLogin.success   = false
            userLogin
        }
    }

    /**
     * Checks the typed password against the stored one first and only then delegates to
     * tryLocalLogin, which also needs the user to exist locally.
     */
    private fun tryLocalLoginWithPassword(username: String, password: String, endpoint: String?, forcedMessage: String? = null): UserLogin {
        val endp = if(endpoint.isNullOrEmpty()) {
            AppDelegate.sharedPreferences.getString("endpoint-web", "")!!}
        else endpoint

        val ekey = separateTextBy(endp,  username, "/")
        val storedPwd = AppDelegate.encryptedSharedPreferences.getString(ekey, "") ?: ""

        // The UTF-8 bytes are compared with MessageDigest.isEqual. An empty or missing stored
        // password fails even when the typed password is empty too.
        if(storedPwd.isEmpty() || !MessageDigest.isEqual(storedPwd.toByteArray(Charsets.UTF_8), password.toByteArray(Charsets.UTF_8))) {
            val failedLogin = UserLogin()
            failedLogin.errorMessage = forcedMessage ?: AppDelegate.res.getString(R.string.No_connection)
            failedLogin.success = false
            return failedLogin
        }

        // Passes the original endpoint, so tryLocalLogin repeats the same fallback and builds the
        // same key checked here.
        return tryLocalLogin(username, endpoint, forcedMessage)
    }

    /**
     * Clears the company's non-local parameters first; the 0 matches the isLocal = 0 that
     * saveParameters writes. It then saves settings, kr_settings and params in that order, so
     * parameters from earlier logins do not linger.
     */
    fun saveCompanyUserSettings(companyUserGUID: String, companySettingsJSON: JsonElement?, companyKrSettingsJSON: JsonElement?, companyParamsJSON: JsonElement?) {

        ParameterRepository.removeAllCompanyUser(companyUserGUID, 0)

        this.saveParameters(companyUserGUID, companySettingsJSON)
        this.saveParameters(companyUserGUID, companyKrSettingsJSON)
        this.saveParameters(companyUserGUID, companyParamsJSON)
    }

    /**
     * Does nothing unless the element is a JSON object. Keys whose value is missing or JSON null
     * are skipped entirely rather than stored as "".
     */
    private fun saveParameters(companyUserGUID: String, jsonElement: JsonElement?) {
        if(jsonElement != null && !jsonElement.isJsonNull && jsonElement.isJsonObject) {
            for (itemKey in jsonElement.asJsonObject.keySet()) {
                if (jsonElement.asJsonObject[itemKey] != null && !jsonElement.asJsonObject[itemKey].isJsonNull) {
                    val itemValue = if(jsonElement.asJsonObject[itemKey].isJsonPrimitive) {
                        // Strings are stored as they are; booleans fall to the final else and
                        // become "".
                        if (jsonElement.asJsonObject[itemKey].asJsonPrimitive.isString)
                            jsonElement.asJsonObject[itemKey].asString
                        else if (jsonElement.asJsonObject[itemKey].asJsonPrimitive.isNumber)
                            // Numbers go through asInt, so 3.7 is stored as "3" and 12 as "12".
                            jsonElement.asJsonObject[itemKey].asInt.toString()
                        else ""
                    } else if(jsonElement.asJsonObject[itemKey].isJsonArray) {
                        // Array elements are joined with ";", e.g. ["a","b"] gives "a;b", and an
                        // empty array gives "". Every element must be a primitive, because
                        // asString throws on nested arrays or objects.
                        if(jsonElement.asJsonObject[itemKey].asJsonArray.size() > 0) {
                            val arrayStr : ArrayList<String> = ArrayList()
                            for (i in jsonElement.asJsonObject[itemKey].asJsonArray) arrayStr.add(i.asString)
                            arrayStr.joinToString(";")
                        }
                        else
                            ""
                    } else if(jsonElement.asJsonObject[itemKey].isJsonObject) {
                        // Nested objects are stored as their JSON text, so readers must parse the
                        // value back.
                        jsonElement.asJsonObject[itemKey].asJsonObject.toString()
                    } else ""

                    // Every parameter written here is marked non-local, the same kind
                    // saveCompanyUserSettings deletes at the start.
                    ParameterRepository.add(Parameter(companyUserGUID, itemKey, itemValue, isLocal = 0))
                }
            }
        }
    }

    fun setShouldRememberPwd(user: User, value: Boolean = true) {
        // The setting is kept per userGUID in SettingsController.
        SettingsController.setShouldRememberPwd(user.userGUID, value)
    }

    fun getLoggedInCompanyName(): String {
        // Returns "" while no company is signed in.
        return if (this.loggedInCompany != null) this.loggedInCompany!!.name else ""
    }

    /**
     * Lists the user's companies with the most recently selected first, then by name. pull is
     * passed through to the repository unchanged.
     */
    fun getUserCompanies(userGUID: String, pull: Boolean) : ArrayList<Company> {
        val companies                       = CompanyRepository.get(
                arrayOf(Clause("AND", "company.userGUID='$userGUID'")),
                "company.lastSelection DESC, company.name", pull)
        return companies
    }

    fun existsStoredUsers() : Boolean {
        return UserRepository.existsStoredUsers()
    }

    fun getStoredUsers() : ArrayList<User> {
        return UserRepository.get()
    }

    /**
     * Selects companies only by flag, across all users, and removes each one with its files and
     * database.
     */
    internal fun removeAllCompaniesFlagged(flag: Int) {
        val companies           = CompanyRepository.get(
                arrayOf(Clause("AND", "company.flag='$flag'")), "", false)
        for(company in companies) {
            removeAllCompanyRelativeData(company)
        }
    }

    /**
     * Deletes the company's user folder, then its repository row, then its company database, keyed
     * by companyUserGUID.
     */
    private fun removeAllCompanyRelativeData(company: Company) {
        FilesAndMedia.removeUserFolder(company.companyUserGUID)
        CompanyRepository.remove(company)
        CompanyDB.destroy(company.companyUserGUID, true)
    }

    fun reloadUserSettings() {
        // Does nothing while no company is signed in.
        if (this.loggedInCompany != null) UserSettings.load(this.loggedInCompany!!.companyUserGUID)
    }

    /**
     * Sets up a session for the chosen user and company. It stores the selection and session keys,
     * loads settings, opens the company database, resets cached controllers, ensures a
     * one-time-customer account and may jump to synchronization.
     */
    fun proceedToApp(context: Context, user: User, company: Company) {
        val sp                  = AppDelegate.sharedPreferences

        CompanyRepository.rememberSelection(user, company)

        // Other methods read these keys back: tryLocalLogin uses endpoint-web, and validate uses
        // endpoint-api, user_guid and company_user.
        sp.edit()
            .putString("company_user", company.companyUserGUID)
            .putString("seller_id", user.email)
            .putString("user_guid", user.userGUID)
            .putString("contract_key", company.contractGUID)
            .putString("device_id", company.deviceGUID)
            .putString("endpoint-web", user.targetEndpoint.web)
            .putString("endpoint-api", user.targetEndpoint.api)
            .apply()

        // Settings are loaded by companyUserGUID before the company database is opened below.
        UserSettings.load(company.companyUserGUID)

        // Replaces the app-wide database handle with a writable database from a new CompanyDB.
        AppDelegate.db          = CompanyDB(context).writableDatabase

        CompanyDB(context)

        // Dispose the cached controller instances
        CartController.sharedInstance().dispose()
        LeadController.sharedInstance().dispose()
        CatalogController.sharedInstance().dispose()
        WorkOrderController.sharedInstance().dispose()
        TaskController.sharedInstance().dispose()
        CaseController.sharedInstance().dispose()
        CampaignActivityController.sharedInstance().dispose()

        // logOutFromApp sets this key back to null.
        sp.edit().putString("last_company_guid_signed_in", company.companyUserGUID).apply()

        // Reuses the one-time-customer account GUID saved as a parameter. When the parameter is
        // absent, it creates the account with AccountRepository.addOTC and saves its GUID. A
        // parameter that exists with a null value throws at the !!.
        val pramOTC             = SettingsController.findParameter(company.companyUserGUID, LOCAL_SETTINGS.ONE_TIME_CUSTOMER_GUID.stringValue)
        val otcguid             = if(pramOTC != null) pramOTC.value!! else {
            val accountOTC      = AccountRepository.addOTC()
            SettingsController.modifyParameter(company.companyUserGUID, LOCAL_SETTINGS.ONE_TIME_CUSTOMER_GUID.stringValue, accountOTC)
            accountOTC
        }

        // logOutFromApp blanks this key.
        sp.edit().putString("otc-guid", otcguid).apply()

        FilesAndMedia.createUserDocsDir()

        // A company never synced opens the synchronization area. context must be an Activity here,
        // or the cast throws.
        if(company.serverDateLastSync == null) AppDelegate().switchDrawerCenterWindow(context as Activity, ApplicationArea.synchronization)

        // Keep the signed-in user and company in the shared instance
        if(LoginController.sharedInstance().loggedInUser == null || LoginController.sharedInstance().loggedInCompany == null) {
            // When both fields are already set, the user and company passed in are not stored here
            // and permissions are not reloaded.
            LoginController.sharedInstance().loggedInUser = user
            LoginController.sharedInstance().loggedInCompany = company
            LoginController.sharedInstance().loadPermissions()
        }
    }

    /**
     * Clears the permissions first, so they stay empty when no company is signed in or its row is
     * not found.
     */
    fun loadPermissions() {
        this.userPermissions                  = emptyList()

        if(this.loggedInCompany != null) {
            // Reads permissions from the stored row rather than the in-memory company, so it sees
            // whatever setPermissions wrote last.
            val company                     = CompanyRepository.find(this.loggedInCompany!!.companyUserGUID, false)

            if(company != null) this.userPermissions = company.permissions
        }
    }

    fun hasMobileAccess(company: Company?) : Boolean {
        // A null company or null permissions gives false.
        return if(company != null && company.permissions != null)
            company.permissions.contains(Permission.mobile_Access)
        else false
    }

    fun hasPermissions(key: String) : Boolean {
        // Creating an order or a quote also needs product_View, e.g. ["order_Create"] gives false,
        // while ["order_Create","product_View"] gives true. Every other key only needs itself.
        return if(key == Permission.order_Create || key == Permission.quote_Create) this.userPermissions.contains(key)
        && this.userPermissions.contains(Permission.product_View)
        else
            this.userPermissions.contains(key)
    }

    fun findUser(userGUID: String, pull: Boolean) : User? {
        return UserRepository.find(userGUID, pull)
    }

    /**
     * Removes the stored password under the user's endpoint web URL and email, then the user
     * record, then every company of that user with its files and database.
     */
    fun wipeUser(userGUID: String) {
        val user                = UserRepository.find(userGUID, true)

        // When the user is not found, the password key is left alone, but the user removal and
        // company cleanup still run.
        user?.let {
            val sp       = AppDelegate.encryptedSharedPreferences
            val ekey            = separateTextBy(user.targetEndpoint.web, user.email, "/")
            sp.edit().remove(ekey).apply()
        }

        UserRepository.remove(userGUID)

        val companies           = CompanyRepository.get(arrayOf(Clause("AND", "company.userGUID='$userGUID'")), "", false)
        for(company in companies) this.removeAllCompanyRelativeData(company)
    }

    fun wipeCompany(companyUserGUID: String) {
        val company         = CompanyRepository.find(companyUserGUID)

        // Does nothing when no company has that GUID.
        company?.let { this.removeAllCompanyRelativeData(company) }
    }

    fun blockCompany(companyUserGUID: String) {
        val company         = CompanyRepository.find(companyUserGUID)

        // Status 0 is written to the stored row; nothing is deleted.
        company?.also { company.status = 0; CompanyRepository.modify(company) }
    }

    fun removeDateLastSync() {
        // loggedInCompany must be set, or the !! throws.
        val company     = CompanyRepository.find(this.loggedInCompany!!.companyUserGUID)

        // Clears the date on both the stored row and the in-memory company, so the next
        // proceedToApp sends the user to synchronization.
        company?.also {
            company.serverDateLastSync = null
            CompanyRepository.modify(company)
            this.loggedInCompany!!.serverDateLastSync = null
        }
    }

    fun logOutFromApp() {
        val sp                  = AppDelegate.sharedPreferences
        // endpoint-web and endpoint-api are not cleared, and stored users and passwords stay, so
        // an offline login after logout still finds its key.
        sp.edit()
            .putString("company_user", "")
            .putString("seller_id", "")
            .putString("user_guid", "")
            .putString("contract_key", "")
            .putString("device_id", "")
            .putString("otc-guid", "")
            .apply()

        // Runs after the session keys are blanked but before the in-memory login data is cleared.
        CartController.sharedInstance().clearCurrentOrder()

        // Clear the last signed-in company so the app opens logged out
        sp.edit().putString("last_company_guid_signed_in", null).apply()
        this.clearLoginData()
    }

    /**
     * Reports the result only through callback, synchronously when offline and later otherwise. It
     * reads its keys from the context's "SharedPreferences" file and requires loggedInUser to be
     * set, or the !! throws.
     */
    fun validate(context: Context, callback: (UserCompanyValidate) -> Unit) {
        val sp                  = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)

        if (!NetworkUtils.isConnectedToNetwork(context)) {
            // No request is made offline; the caller gets a plain alert with the "NETWORK"
            // message.
            callback(UserCompanyValidate("NETWORK", false, UserCompanyValidateAction.alert))
        }
        else {
            val validateCall    = HttpController
                                    .getApiService(sp.getString("endpoint-api", "")!!,
                                                   LoginController.sharedInstance().loggedInUser!!.email, 3L)
                                    .userPrivateValidate(Device().toJSON())

            validateCall.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    when {
                        response.code() == 200 -> {
                            val json                = response.body()
                            if(json != null) {

                                // datetime, device_id and force_sync must all be present in a 200
                                // body, or reading them throws. A null body never calls the
                                // callback.
                                sp.edit()
                                    .putString("provisional_sync_datetime", json["datetime"].asString)
                                    .putString("device_id", json["device_id"].asString)
                                    .apply()

                                // force_sync 1 asks for a complete synchronization; any other
                                // value asks for a normal one.
                                val forceSync       = json["force_sync"].asInt == 1
                                // Runs before the callback, so the stored company, its parameters,
                                // permissions and loggedInCompany are already refreshed when the
                                // caller reacts.
                                updateCompanyData(json)
                                callback(UserCompanyValidate("", true,
                                        if(forceSync) UserCompanyValidateAction.forceCompleteSynchronization
                                        else UserCompanyValidateAction.synchronize))
                            }
                        }
                        response.code() == 401 || response.code() == 500 -> {
                            // A body that cannot be parsed maps to unknownErrorValidatingAccount.
                            // That value has no branch below, so it ends in the E0BLK alert.
                            val error           = try {
                                val gson            = Gson()
                                val message         = gson.fromJson(response.errorBody()?.charStream(), MyErrorMessage::class.java)

                                RepCampAPIError.getValue(message.code)
                            }
                            catch (jse: Exception) {
                                RepCampAPIError.unknownErrorValidatingAccount
                            }

                            when(error) {
                                // A user unknown to the server is wiped locally with all companies
                                // and the stored password, then logged out.
                                RepCampAPIError.userDoesNotExist -> {
                                    wipeUser(sp.getString("user_guid", "")!!)

                                    callback(UserCompanyValidate(context.resources.stringFromResourcesByName(error.value)
                                        ?: context.getString(R.string.E0001), false, UserCompanyValidateAction.alertAndLogout))
                                }
                                // The stored company is wiped, and the caller is told to alert and
                                // log out.
                                RepCampAPIError.doNotBelongToSubscription -> {
                                    wipeCompany(sp.getString("company_user", "")!!)

                                    callback(UserCompanyValidate(context.resources.stringFromResourcesByName(error.value)
                                        ?: context.getString(R.string.E0004), false, UserCompanyValidateAction.alertAndLogout))
                                }
                                RepCampAPIError.subscriptionNotAvailable -> {
                                    wipeCompany(sp.getString("company_user", "")!!)

                                    callback(UserCompanyValidate(context.resources.stringFromResourcesByName(error.value)
                                        ?: context.getString(R.string.E0005), false, UserCompanyValidateAction.alertAndLogout))
                                }
                                // Logs out without changing stored data.
                                RepCampAPIError.userIsBlocked -> {
                                    callback(UserCompanyValidate(context.resources.stringFromResourcesByName(error.value)
                                        ?: context.getString(R.string.E0006), false, UserCompanyValidateAction.alertAndLogout))
                                }
                                // Marks the company with status 0 instead of deleting it.
                                RepCampAPIError.userIsBlockedForSubscription -> {
                                    blockCompany(sp.getString("company_user", "")!!)

                                    callback(UserCompanyValidate(context.resources.stringFromResourcesByName(error.value)
                                        ?: context.getString(R.string.E0008), false, UserCompanyValidateAction.alertAndLogout))
                                }
                                // Nothing is wiped; the caller is sent to device management
                                // instead of being logged out.
                                RepCampAPIError.maxNumDevicesReached -> {
                                    callback(UserCompanyValidate(context.resources.stringFromResourcesByName(error.value)
                                        ?: context.getString(R.string.E0007), false, UserCompanyValidateAction.manageDevices))
                                }
                                RepCampAPIError.deviceNotAllowedForSubscription -> {
                                    wipeCompany(sp.getString("company_user", "")!!)

                                    callback(UserCompanyValidate(context.resources.stringFromResourcesByName(error.value)
                                        ?: context.getString(R.string.E0009), false, UserCompanyValidateAction.alertAndLogout))
                                }
                                else -> {
                                    // Any other API error only shows an alert, and the session
                                    // continues.
                                    callback(UserCompanyValidate(context.getString(R.string.E0BLK), false, UserCompanyValidateAction.alert))
                                }
                            }
                        } else -> {
                            // Status codes other than 200, 401 and 500 give the E0000 alert
                            // without logging out.
                            callback(UserCompanyValidate(
                                context.getString(R.string.E0000), false, UserCompanyValidateAction.alert))
                        }
                    }
                }
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    callback(UserCompanyValidate(context.getString(R.string.E0000), false, UserCompanyValidateAction.alert))
                }
            })
        }
    }

    /**
     * Refreshes the stored company from a validate response matched by companyUserGUID, and does
     * nothing when no such company is stored. Unlike login, it also sets deviceGUID; it leaves
     * repAlias and contractGUID as they were.
     */
    private fun updateCompanyData(json: JsonElement) {
        val companyFromJSON                     = Gson().fromJson(json, Company::class.java)

        val storedCompany                       = CompanyRepository.find(companyFromJSON.companyUserGUID, false)
        if(storedCompany != null) {
            storedCompany.companyGUID           = companyFromJSON.companyGUID
            storedCompany.deviceGUID            = companyFromJSON.deviceGUID
            storedCompany.name                  = companyFromJSON.name
            storedCompany.code                  = companyFromJSON.code

            val crdatestr                       = json.asJsonObject["created_at"].asString
            storedCompany.created               = crdatestr.stringToDate(DateFormat.RFC3339Format.format)!!

            val updatestr                       = json.asJsonObject["updated_at"].asString
            storedCompany.updated               = updatestr.stringToDate(DateFormat.RFC3339Format.format)!!

            storedCompany.status                = companyFromJSON.status
            storedCompany.field                 = companyFromJSON.field
            // Flag 0 keeps the company out of a later flag-1 sweep.
            storedCompany.flag                  = 0
            storedCompany.imageUri              = companyFromJSON.imageUri
            storedCompany.logoUri               = companyFromJSON.logoUri

            // Same rule as in login: missing, JSON null or the text "null" in any case gives "".
            storedCompany.erpId                 =   if(json.asJsonObject.has("erp_id") && !json.asJsonObject["erp_id"].isJsonNull &&
                                                        json.asJsonObject["erp_id"] != null &&
                                                        json.asJsonObject["erp_id"].asString.uppercase(Locale.ROOT) !=
                                                        "null".uppercase(Locale.ROOT))
                                                    json.asJsonObject["erp_id"].asString
                                                    else ""

            // Stored as 1 only when present, not null and true; otherwise 0.
            storedCompany.isIntegratedWithOffice  = if(json.asJsonObject.has("is_integrated_with_office")
                                                        && !json.asJsonObject["is_integrated_with_office"].isJsonNull
                                                        && json.asJsonObject["is_integrated_with_office"] != null && json.asJsonObject["is_integrated_with_office"].asBoolean) 1
                                                        else
                                                            0
            val codes                           = json.asJsonObject["seller_codes"]
            // First seller code only, or "" when there are none.
            storedCompany.repCode               = if(codes != null && !codes.isJsonNull && codes.asJsonArray.size() > 0) codes.asJsonArray[0].asString else ""

            CompanyRepository.modify(storedCompany)

            // force_sync must be present. The sync dates are cleared after modify, so they change
            // only on storedCompany, which becomes loggedInCompany below. The stored row is marked
            // through setForceSynch.
            if(json.asJsonObject["force_sync"].asInt == 1) {
                // Force mobile synchronization
                CompanyRepository.setForceSynch(storedCompany.companyUserGUID)
                // Clearing serverDateLastSync makes proceedToApp route to synchronization on the
                // next sign-in into this company.
                storedCompany.serverDateLastSync            = null
                storedCompany.serverImageDateLastSync       = null
            }

            // Non-object values become null here; saveParameters would ignore them anyway, and the
            // parameters are still cleared.
            val jsonParams                      = if (json.asJsonObject["settings"] != null && !json.asJsonObject["settings"].isJsonNull && json.asJsonObject["settings"].isJsonObject) json.asJsonObject["settings"].asJsonObject else null
            val jsonKrParams                    = if (json.asJsonObject["kr_settings"] != null && !json.asJsonObject["kr_settings"].isJsonNull && json.asJsonObject["kr_settings"].isJsonObject) json.asJsonObject["kr_settings"].asJsonObject else null
            val jsonParamsNew                   = if (json.asJsonObject["params"] != null && !json.asJsonObject["params"].isJsonNull && json.asJsonObject["params"].isJsonObject) json.asJsonObject["params"].asJsonObject else null

            this.saveCompanyUserSettings(storedCompany.companyUserGUID, jsonParams, jsonKrParams, jsonParamsNew)

            // permissions must be a JSON array, or this throws.
            val jPerms          = json.asJsonObject["permissions"].asJsonArray
            CompanyRepository.setPermissions(storedCompany.companyUserGUID, GeneralUtils.jsonArrayToString(jPerms, ";"))

            // Always replaces the shared company, even when one is set. loadPermissions runs after
            // setPermissions, so it reads the new list.
            LoginController.sharedInstance().loggedInCompany    = storedCompany
            LoginController.sharedInstance().loadPermissions()

            // Reloads the settings written by saveCompanyUserSettings above.
            UserSettings.load(storedCompany.companyUserGUID)
        }
    }

    internal fun saveLogo(urlLogo: String, companyUserGUID: String, ext: String) {
        // Skips extensions FilesAndMedia.isImage rejects. It saves as
        // "<companyUserGUID>_logo.<ext>" under the generic doc path, and the empty lambda ignores
        // the download result.
        if(FilesAndMedia.isImage(ext)) HttpController.getFileOnDemand(urlLogo, "${companyUserGUID}_logo.${ext}", FilesAndMedia.getGenericDocPath() + "/"){}
    }

    fun getAllUsers() : ArrayList<User> {
        // Returns the same list as getStoredUsers.
        return UserRepository.get()
    }

    fun printAllPermissions() {
        val message = "\n***************************************** USER PERMISSIONS (Simulator Only) *****************************************\n\n" +
                "${this.userPermissions}\n\n" +
                "***************************************** USER PERMISSIONS (Simulator Only) *****************************************\n"
        // Writes to standard output only; permissions are not changed.
        print(message)
    }

    /**
     * Uses its own OkHttp client and Retrofit instance. The base URL and basic-auth credentials
     * come from the cpanel_* keys in AppDelegate's shared preferences, not from a user's endpoint.
     */
    fun retrieveEndPoint(context: Context, email: String, callback: (ValidateEmailResponse) -> Unit) {
        val sp                  = AppDelegate.sharedPreferences

        if (!NetworkUtils.isConnectedToNetwork(context)) {
            callback(ValidateEmailResponse(AppDelegate.res.getString(R.string.No_connection)))
        }
        else {
            val client              = OkHttpClient().newBuilder()
            // The interceptor reads the credentials on each request, so later changes to
            // cpanel_username or cpanel_password apply without rebuilding the client.
            val interceptor         = Interceptor { chain ->
                val originalRequest   = chain.request()
                val builder           = originalRequest.newBuilder()

                val cpanelUsername                      = sp.getString("cpanel_username", "")
                val cpanelPassword                      = sp.getString("cpanel_password", "")
                builder.header("Authorization", Credentials.basic(cpanelUsername!!, cpanelPassword!!))
                builder.header("Accept", "application/json")
                builder.header("Content-Type", "application/json; charset=utf-8")

                val newRequest        = builder.build()
                chain.proceed(newRequest)
            }

            client.addInterceptor(interceptor)
            // Only the read timeout is raised to three minutes; connect and write timeouts keep
            // OkHttp's defaults.
            client.readTimeout(3, TimeUnit.MINUTES)

            val jsonEmail               = JsonObject()
            jsonEmail.addProperty("email", email)

            val builder                 = Retrofit.Builder()
            val apiService              = builder.baseUrl(sp.getString("cpanel_url", "")!!)
                .client(client.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .build()
                .create(ApiService::class.java)

            // The request body is a JSON object with a single "email" property.
            val userEndpointsCall       = apiService.onPremise(jsonEmail)

            userEndpointsCall.enqueue(object : Callback<JsonArray?> {
                override fun onResponse(call: Call<JsonArray?>, response: Response<JsonArray?>) {
                    val er      = ValidateEmailResponse()

                    if(response.code() == 200) {
                        if(response.body() != null) {
                            val endpoints = response.body()!!
                            if(!endpoints.isJsonNull) {
                                if(endpoints.size() > 0) {
                                    for(elem in endpoints) {
                                        val endpoint        = Endpoint()
                                        endpoint.type       = EndpointType.onPremise

                                        // Each element must have string name, api_uri and web_uri
                                        // fields, or this throws. Endpoints with an empty api or
                                        // web URL are dropped.
                                        endpoint.name       = elem.asJsonObject["name"].asString
                                        endpoint.api        = elem.asJsonObject["api_uri"].asString
                                        endpoint.web        = elem.asJsonObject["web_uri"].asString

                                        if(endpoint.api.isNotEmpty() && endpoint.web.isNotEmpty()) {
                                            er.addEndpoint(endpoint)
                                        }
                                    }
                                }
                            }
                        }

                        // A 200 response sets the message only when er.isSuccess() reports false
                        // after the loop.
                        if(!er.isSuccess()) er.message = context.getString(R.string.Couldnt_retrieve_endpoint)

                    } else if(response.code() == 404) {
                        // 404 is the only status given its own message.
                        er.message = context.getString(R.string.Email_not_found)

                    } else {
                        er.message = context.getString(R.string.Couldnt_retrieve_endpoint)
                    }

                    callback(er)
                }

                override fun onFailure(call: Call<JsonArray?>, t: Throwable) {
                    val errorResponse   = ValidateEmailResponse()
                    // Transport failures give a different message than non-200 statuses.
                    errorResponse.message = context.getString(R.string.Couldnt_connect_to_private_server)
                    callback(errorResponse)
                }
            })
        }
    }

    /**
     * Always returns four entries in a fixed order, whether or not their preference keys exist.
     * Missing names, emails or the shared password come back as "", and all four users share the
     * password from demo_user_master_pwd.
     */
    fun getAllDemoUsers(context: Context) : ArrayList<DemoUser> {
        val sp              = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
        val allDemoUsers    : ArrayList<DemoUser> = ArrayList()

        // Demo user one
        val demoUserOneName         = sp.getString("demo_user_one_name", "")!!
        val demoUserOneEmail        = sp.getString("demo_user_one_email", "")!!

        // Demo user two
        val demoUserTwoName         = sp.getString("demo_user_two_name", "")!!
        val demoUserTwoEmail        = sp.getString("demo_user_two_email", "")!!

        // Demo user three
        val demoUserThreeName       = sp.getString("demo_user_three_name", "")!!
        val demoUserThreeEmail      = sp.getString("demo_user_three_email", "")!!

        // Demo user four
        val demoUserFourName        = sp.getString("demo_user_four_name", "")!!
        val demoUserFourEmail       = sp.getString("demo_user_four_email", "")!!

        // Demo user password
        val defaultDemoUserPwd      = sp.getString("demo_user_master_pwd", "")!!

        allDemoUsers.add(DemoUser(demoUserOneName, context.getString(R.string.demo_user_one_label), context.getString(R.string.demo_user_one_title), context.getString(R.string.demo_user_one_subtitle), R.drawable.profile1, demoUserOneEmail, defaultDemoUserPwd))
        allDemoUsers.add(DemoUser(demoUserTwoName, context.getString(R.string.demo_user_two_label), context.getString(R.string.demo_user_two_title), context.getString(R.string.demo_user_two_subtitle), R.drawable.profile2, demoUserTwoEmail, defaultDemoUserPwd))
        allDemoUsers.add(DemoUser(demoUserThreeName, context.getString(R.string.demo_user_three_label), context.getString(R.string.demo_user_three_title), context.getString(R.string.demo_user_three_subtitle), R.drawable.profile4, demoUserThreeEmail, defaultDemoUserPwd))
        allDemoUsers.add(DemoUser(demoUserFourName, context.getString(R.string.demo_user_four_label), context.getString(R.string.demo_user_four_title), context.getString(R.string.demo_user_four_subtitle), R.drawable.profile5, demoUserFourEmail, defaultDemoUserPwd))

        return allDemoUsers
    }
}
