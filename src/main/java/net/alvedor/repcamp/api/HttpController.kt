/*
 * Runs the app's HTTP traffic: paged or incremental data fetches, single-object create and update,
 * bulk operations, file downloads into local storage, and base64 file uploads. Each call builds a
 * new OkHttp client and Retrofit instance. Authenticated calls use the logged-in user's e-mail and
 * a password read from encrypted shared preferences, and take their base URL from the
 * "endpoint-api" preference. Requests are enqueued asynchronously, and results reach the caller
 * only through the callback, as an HttpResponse, a Boolean or a download status. Downloads end in
 * one of the private writers, which write nothing when the file's canonical path falls outside the
 * target directory.
 */
package net.alvedor.repcamp.api

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.Logger
import net.alvedor.repcamp.api.services.MyErrorMessage
import net.alvedor.repcamp.db.repositories.MediaRepository
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.utils.extensions.separateTextBy
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Holds no state apart from the two default credential fields. Every method builds its own client
 * and Retrofit instance, so separate calls share no client object.
 */
object HttpController {

    /**
     * These are the credentials getApiService uses when no user e-mail is passed. Nothing in this
     * object reassigns them.
     */
    private var USER = "admin"
    private var PASSWORD = "PASSWORD_PLACEHOLDER"

    // Uses the default credentials unless a user e-mail is given
    fun getApiService(baseURL: String, userEmail: String? = null, timeOut: Long? = null, addContractKey: Boolean = true): ApiService {
        var user = USER
        var password = PASSWORD
        // With an e-mail, the password comes from encrypted preferences under a key that
        // separateTextBy builds from the logged-in user's web endpoint and e-mail with "/". The
        // key always uses loggedInUser, not userEmail, so loggedInUser must be non-null. A missing
        // entry gives "".
        if (userEmail!=null) {
            user = userEmail
            password = AppDelegate.encryptedSharedPreferences.getString(separateTextBy(LoginController.sharedInstance().loggedInUser!!.targetEndpoint.web, LoginController.sharedInstance().loggedInUser!!.email, "/"), "")
                ?: ""
        }

        val httpClient = OkHttpClient().newBuilder()
        // Every request sent through this client passes through the interceptor, which receives
        // the chosen user, the password and the addContractKey flag.
        httpClient.addInterceptor(AuthenticationInterceptor(user, password, addContractKey))
        // timeOut is counted in minutes. For example, 2 gives a two-minute read timeout. With
        // null, OkHttp's default read timeout stays in place.
        if (timeOut != null) {
            httpClient.readTimeout(timeOut, TimeUnit.MINUTES)
        }

        val client = httpClient.build()

        // Retrofit uses the first converter that accepts a type. The scalars converter is
        // registered before Gson, so String and primitive bodies go as plain text and every other
        // type goes to Gson. The RxJava2 adapter lets ApiService methods return Rx types.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseURL)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(ApiService::class.java)
    }

    fun getData(baseURL: String, skip: Int? = null, take: Int? = null, sinceDate: String? = null, singleObjectGUID: String? = null, additionalBodyParameters: HashMap<String, String> = hashMapOf(), callback: (HttpResponse) -> Unit) {

        val sharedPreferences = AppDelegate.sharedPreferences
        // The password lookup is the same as in getApiService, and a missing entry falls back to
        // "" when the interceptor is built. LoginController's loggedInUser must be set, or the !!
        // throws before any request is made.
        var password = AppDelegate.encryptedSharedPreferences.getString(separateTextBy(LoginController.sharedInstance().loggedInUser!!.targetEndpoint.web, LoginController.sharedInstance().loggedInUser!!.email, "/"), "")

        val httpClient = OkHttpClient().newBuilder()
        val client = httpClient.addInterceptor(AuthenticationInterceptor(LoginController.sharedInstance().loggedInUser!!.email, password ?: ""))
            .readTimeout(3, TimeUnit.MINUTES)
            .build()

        // The base URL comes from the "endpoint-api" preference, not from the baseURL argument.
        // The argument acts as the relative path or as a SyncItem value. An empty or malformed
        // preference makes baseUrl throw.
        val retrofit = Retrofit.Builder()
            .baseUrl(sharedPreferences.getString("endpoint-api", "")!!)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val parameters = JsonObject()

        // seller_id is sent in every body. When the preference is absent, the value is "".
        parameters.addProperty("seller_id", sharedPreferences.getString("seller_id", ""))

        // singleObjectGUID takes priority. A GUID sends only "id", even when sinceDate is also
        // set. sinceDate alone sends the last-sync date together with the stored provisional sync
        // time. With neither, the body carries no date or id, and the fetch is not filtered by
        // date or id.
        if (singleObjectGUID == null && sinceDate != null) {
            parameters.addProperty("date_last_sync", sinceDate)
            parameters.addProperty("date_sync", sharedPreferences.getString("provisional_sync_datetime", ""))
        } else if (singleObjectGUID != null) {
            parameters.addProperty("id", singleObjectGUID)
        }

        // skip and take go out as "skip" and "limit". For example, skip=200 and take=100 add
        // {"skip":200,"limit":100}, and an absent value omits its key.
        if (skip != null) {
            parameters.addProperty("skip", skip)
        }

        if (take != null) {
            parameters.addProperty("limit", take)
        }

        // These entries are added last, and JsonObject.addProperty replaces an existing key. A
        // "limit" entry here therefore overrides take. All these values are sent as JSON strings.
        if (!additionalBodyParameters.isEmpty()) {
            for ((k, v) in additionalBodyParameters) {
                parameters.addProperty(k, v)
            }
        }

        val httpService = retrofit.create(HttpService::class.java)
        // baseURL is compared with SyncItem string values. The two campaign entries go to their
        // own service methods with a type=prospecting map. Any other value is used as the path.
        val call = if (baseURL == SyncItem.activityCampaigns.stringValue) {
            httpService.getActivityCampaigns(hashMapOf("type" to "prospecting"), parameters)
        } else if (baseURL == SyncItem.activityCampaigns_ids.stringValue) {
            httpService.getActivityCampaignsIds(hashMapOf("type" to "prospecting"), parameters)
        } else {
            httpService.getData(baseURL, parameters)
        }
        // Retrofit on Android delivers these callbacks on the main thread. Only a 200 with a body
        // succeeds. A 2xx other than 200 fails with its code and E0000. A non-2xx reply and a
        // network failure both report code 0, so the caller cannot tell them apart by code.
        call?.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            val respArray = response.body()!!
                            callback(HttpResponse(true, response.code(), "", "",respArray))
                        } else {
                            callback(HttpResponse(false, response.code(), "", AppDelegate.res.getString(R.string.Could_not_parse_server_data)))
                        }
                    } else {
                        callback(HttpResponse(false, response.code(), "E0000", ""))
                    }
                } else {
                    callback(HttpResponse(false, 0, "E0000", ""))
                }
            }

            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                callback(HttpResponse(false, 0, "E0000", ""))
            }
        })
    }

    /**
     * Sends one JSON object to the given path and accepts 200 or 201. The reply object is wrapped
     * in a one-element JsonArray, so callers read data the same way as with getData.
     */
    fun addDATA(baseURL: String, additionalBodyParameters: JsonObject, callback: (HttpResponse) -> Unit) {

        val sharedPreferences = AppDelegate.sharedPreferences
        var password = AppDelegate.encryptedSharedPreferences.getString(separateTextBy(LoginController.sharedInstance().loggedInUser!!.targetEndpoint.web, LoginController.sharedInstance().loggedInUser!!.email, "/"), "")

        val httpClient = OkHttpClient().newBuilder()
        val client = httpClient.addInterceptor(AuthenticationInterceptor(LoginController.sharedInstance().loggedInUser!!.email, password ?: ""))
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(sharedPreferences.getString("endpoint-api", "")!!)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val httpService = retrofit.create(HttpService::class.java)
        val call = httpService.addData(baseURL, additionalBodyParameters)
        call?.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    if (response.code() == 200 || response.code() == 201) {
                        if (response.body() != null) {
                            val respArray = JsonArray()
                            respArray.add(response.body())
                            callback(HttpResponse(true, response.code(), "", "",respArray))
                        } else {
                            callback(HttpResponse(false, response.code(), "", AppDelegate.res.getString(R.string.Could_not_parse_server_data)))
                        }
                    } else {
                        callback(HttpResponse(false, response.code(), "E0000", ""))
                    }
                } else {
                    // Every non-2xx code is logged under the synchro area. 401 and 500 report an
                    // empty error code, while other codes report E0000. Callers can use this to
                    // tell these two cases from generic failures.
                    if (response.code() == 401 || response.code() == 500) {
                        Logger.sharedInstance.trace(LogLevel.error, response.code().toString(), AuditLogArea.synchro)
                        callback(HttpResponse(false, response.code(), "", ""))
                    } else {
                        Logger.sharedInstance.trace(LogLevel.error, response.code().toString(), AuditLogArea.synchro)
                        callback(HttpResponse(false, response.code(), "E0000", ""))
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                callback(HttpResponse(false, 0, "E0000", ""))
            }
        })
    }

    /**
     * Sends the object with PUT through httpPutData. Client setup and error handling match
     * addDATA.
     */
    fun updateDATA(baseURL: String, additionalBodyParameters: JsonObject, callback: (HttpResponse) -> Unit) {

        val sharedPreferences = AppDelegate.sharedPreferences
        var password = AppDelegate.encryptedSharedPreferences.getString(separateTextBy(LoginController.sharedInstance().loggedInUser!!.targetEndpoint.web, LoginController.sharedInstance().loggedInUser!!.email, "/"), "")

        val httpClient = OkHttpClient().newBuilder()
        val client = httpClient.addInterceptor(AuthenticationInterceptor(LoginController.sharedInstance().loggedInUser!!.email, password ?: ""))
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(sharedPreferences.getString("endpoint-api", "")!!)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val httpService = retrofit.create(HttpService::class.java)
        val call = httpService.httpPutData(baseURL, additionalBodyParameters)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // Retrofit returns a null body for 204, so a 204 always lands in the second
                    // branch and counts as success without data. A 200 without a body fails with
                    // the parse message.
                    if (response.code() == 200 || response.code() == 204) {
                        if (response.body() != null) {
                            val respArray = JsonArray()
                            respArray.add(response.body())
                            callback(HttpResponse(true, response.code(), "", "",respArray))
                        } else if (response.code() == 204) {
                            callback(HttpResponse(true, response.code(), "", ""))
                        } else {
                            callback(HttpResponse(false, response.code(), "", AppDelegate.res.getString(R.string.Could_not_parse_server_data)))
                        }
                    } else {
                        callback(HttpResponse(false, response.code(), "E0000", ""))
                    }
                } else {
                    if (response.code() == 401 || response.code() == 500) {
                        Logger.sharedInstance.trace(LogLevel.error, response.code().toString(), AuditLogArea.synchro)
                        callback(HttpResponse(false, response.code(), "", ""))
                    } else {
                        Logger.sharedInstance.trace(LogLevel.error, response.code().toString(), AuditLogArea.synchro)
                        callback(HttpResponse(false, response.code(), "E0000", ""))
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                callback(HttpResponse(false, 0, "E0000", ""))
            }
        })
    }

    /**
     * Appends "/bulk" to the path. For example, "orders" becomes "orders/bulk". The default method
     * is POST.
     */
    fun addBULK(url: String, method: HTTPMethod = HTTPMethod.post, parameters: JsonObject, callback: (HttpResponse) -> Unit) {
        bulk("$url/bulk", method, parameters) { response -> callback(response) }
    }

    /**
     * Uses the same "/bulk" path as addBULK but always sends DELETE, with the parameters as the
     * body.
     */
    fun removeBULK(url: String, parameters: JsonObject, callback: (HttpResponse) -> Unit) {
        bulk("$url/bulk", HTTPMethod.delete, parameters) { response -> callback(response) }
    }

    /**
     * Runs one bulk request with the chosen HTTP method. Only a 200 reply is turned into a
     * BulkResponse that summarises inserts, updates, deletes and errors.
     */
    private fun bulk(baseURL: String, method: HTTPMethod, parameters: JsonObject, callback: (HttpResponse) -> Unit) {

        val sharedPreferences = AppDelegate.sharedPreferences
        var password = AppDelegate.encryptedSharedPreferences.getString(separateTextBy(LoginController.sharedInstance().loggedInUser!!.targetEndpoint.web, LoginController.sharedInstance().loggedInUser!!.email, "/"), "")

        val httpClient = OkHttpClient().newBuilder()
        val client = httpClient.addInterceptor(AuthenticationInterceptor(LoginController.sharedInstance().loggedInUser!!.email, password ?: ""))
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(sharedPreferences.getString("endpoint-api", "")!!)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val httpService = retrofit.create(HttpService::class.java)

        // The when is an expression and must cover every HTTPMethod. A new enum value will not
        // compile until it gets a branch here.
        val call: Call<JsonObject> = when (method) {
            HTTPMethod.options -> {
                httpService.httpOptionData(baseURL, parameters)
            }
            HTTPMethod.get -> {
                // GET and HEAD send no body, so parameters is ignored for these two methods.
                httpService.httpGetData(baseURL)
            }
            HTTPMethod.head -> {
                // A HEAD reply has no body, which Retrofit types as Void; it is read below as a reply without a body.
                @Suppress("UNCHECKED_CAST")
                httpService.httpHeadData(baseURL) as Call<JsonObject>
            }
            HTTPMethod.post -> {
                httpService.httpPostData(baseURL, parameters)
            }
            HTTPMethod.put -> {
                httpService.httpPutData(baseURL, parameters)
            }
            HTTPMethod.patch -> {
                httpService.httpPatchData(baseURL, parameters)
            }
            HTTPMethod.delete -> {
                httpService.httpDeleteData(baseURL, parameters)
            }
        }
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // Only 200 counts as a bulk success. A 201 or any other 2xx fails with E0000.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            val items = response.body()!!
                            val respArray = JsonArray()
                            respArray.add(items)
                            val result = HttpResponse(true, response.code(), "", "", respArray)
                            result.bulkResponse = BulkResponse()
                            // item_type and action are optional. A missing key or a JSON null
                            // gives "".
                            result.bulkResponse!!.type = if (items.asJsonObject.has("item_type") && !items.asJsonObject["item_type"].isJsonNull) items.asJsonObject["item_type"].asString else ""
                            result.bulkResponse!!.action = if (items.asJsonObject.has("action") && !items.asJsonObject["action"].isJsonNull) items.asJsonObject["action"].asString else ""
                            // The five counters and four item arrays are required. A missing key
                            // makes the lookup null, and onResponse throws before the callback
                            // runs. For example,
                            // {"total":3,"inserts":2,"updates":1,"deletes":0,"errors":0,...} sets
                            // total 3 and inserts 2.
                            result.bulkResponse!!.total = items.asJsonObject["total"].asInt
                            result.bulkResponse!!.inserts = items.asJsonObject["inserts"].asInt
                            result.bulkResponse!!.updates = items.asJsonObject["updates"].asInt
                            result.bulkResponse!!.deletes = items.asJsonObject["deletes"].asInt
                            result.bulkResponse!!.errors = items.asJsonObject["errors"].asInt
                            result.bulkResponse!!.insertedItems = items.asJsonObject["items_insert"].asJsonArray
                            result.bulkResponse!!.updatedItems = items.asJsonObject["items_update"].asJsonArray
                            result.bulkResponse!!.errorItems = items.asJsonObject["items_error"].asJsonArray
                            result.bulkResponse!!.deletedItems = items.asJsonObject["items_delete"].asJsonArray

                            callback(result)

                        } else {
                            Logger.sharedInstance.trace(LogLevel.error, "Malformed JSON. Could not parse for url: $baseURL", AuditLogArea.synchro)
                            callback(HttpResponse(false, response.code(), "", AppDelegate.res.getString(R.string.Could_not_parse_server_data)))
                        }
                    } else {
                        callback(HttpResponse(false, response.code(), "E0000", ""))
                    }
                } else {
                    // For 401 and 500, the error body is parsed as MyErrorMessage and its message
                    // becomes the detail text. Gson returns null for an empty body, which yields
                    // "". The error code string tells the caller which case occurred.
                    when (response.code()) {
                        401 -> {
                            Logger.sharedInstance.trace(LogLevel.error, "Unauthorized. For url: $baseURL", AuditLogArea.synchro)
                            val gson = Gson()
                            val errorMessage: MyErrorMessage? = gson.fromJson(response.errorBody()?.charStream(), MyErrorMessage::class.java)
                            callback(HttpResponse(false, response.code(), "Unauthorized", errorMessage?.message ?: ""))
                        }
                        500 -> {
                            Logger.sharedInstance.trace(LogLevel.error, "Server Error. For url: $baseURL", AuditLogArea.synchro)
                            val gson = Gson()
                            val errorMessage: MyErrorMessage? = gson.fromJson(response.errorBody()?.charStream(), MyErrorMessage::class.java)
                            callback(HttpResponse(false, response.code(), "Server_error", errorMessage?.message ?: ""))
                        }
                        else -> {
                            Logger.sharedInstance.trace(LogLevel.error, "Server Error. For url: $baseURL", AuditLogArea.synchro)
                            callback(HttpResponse(false, response.code(), "E0000", ""))
                        }
                    }
                }
            }

            // A transport failure reports code 0 with a fixed message. No HTTP status exists in
            // this case.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                callback(HttpResponse(false, 0, "E0000", "Connection failure, no network"))
            }
        })
    }

    /**
     * Downloads without the authentication interceptor and with OkHttp's default timeouts.
     * Retrofit needs some base URL at build time, and the request path comes from media.route.
     */
    fun getFile(media: Media, pathToSaveFileLocally: String, callback: (Boolean, Int) -> Unit) {
        val httpClient = OkHttpClient().newBuilder()
        val client: OkHttpClient = httpClient.build()
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl("https://www.google.es")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(RetrofitImageAPI::class.java)

        val call = retrofitAPI.getMedia(media.route)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only 200 attempts a write. Other codes pass the code with false, and a transport
                // failure passes 0.
                if (response.code() == 200) {
                    var writtenToDisk = false
                    if (response.body() != null) {
                        // caseProject media are saved under their code. All other media are saved
                        // under fileName, joined with the extension by separateTextBy.
                        val name = if (media.entity == Entity.caseProject) media.code else media.fileName
                        // Product and manufacturer images are decoded and re-encoded by
                        // downloadImage. Everything else is streamed to disk unchanged.
                        if (media.entity == Entity.product || media.entity == Entity.manufacturer) {
                            writtenToDisk = downloadImage(media, response.body()!!, pathToSaveFileLocally)
                        } else {
                            writtenToDisk = downloadMediaFromServer(response.body()!!, separateTextBy(name, media.extension, "."), pathToSaveFileLocally)
                        }
                    }
                    // The callback reports whether the file was written; the outcome is also
                    // logged here.
                    Log.d("onResponse", "Image is downloaded and saved ? " + writtenToDisk)

                    callback(writtenToDisk, response.code())
                } else {
                    callback(false, response.code())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d("onFailure", t.toString())
                callback(false, 0)
            }
        })
    }

    /**
     * Reads the whole body into memory before decoding, so memory use grows with the image size.
     * Returns true only when the re-encoded file has been written.
     */
    private fun downloadImage(media: Media, body: ResponseBody, pathToSaveFileLocally: String): Boolean {
        try {
            Log.d("DownloadImage", "Reading and writing file")
            val inputStream = body.byteStream()
            val bytes = inputStream.readBytes()
            // The bytes are decoded and later re-encoded, so the stored file is not the downloaded
            // byte stream. decodeByteArray returns null for data it cannot decode. In that case
            // no file is created and false is returned.
            val bit = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            if (bit == null) {
                Log.d("DownloadImage", "Could not decode image data")
                return false
            }
            // The mkdirs result is not checked. If the directory cannot be created,
            // FileOutputStream throws FileNotFoundException, an IOException, and the method
            // returns false.
            val dir = File(pathToSaveFileLocally)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // The extension is appended unless fileName already contains it anywhere. For example,
            // "logo" with "png" gives "logo.png", while "logo.png" is kept as is.
            var outputFile = File(dir, media.fileName + "." + media.extension)
            if (media.fileName.contains(media.extension)) {
                outputFile = File(dir, media.fileName)
            }
            // The check runs against dir itself. A name containing ".." that resolves elsewhere
            // writes nothing.
            if (!isInsideDirectory(dir, outputFile)) {
                Log.d("DownloadImage", "File name resolves outside of the target directory")
                return false
            }
            return try {
                val fOut = FileOutputStream(outputFile)
                bit?.let {
                    // Only the extension "png" keeps PNG, which ignores the quality value. Every
                    // other extension, including "jpg" and "gif", is re-encoded as JPEG at quality
                    // 100.
                    if (media.extension == "png") {
                        it.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                    } else {
                        it.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                    }
                }

                fOut.close()
                true
            } catch (e: IOException) {
                Log.d("DownloadImage", e.toString())
                false
            }

        } catch (e: IOException) {
            Log.d("DownloadImage", e.toString())
            return false
        }
    }

    /**
     * Downloads a media item into the documents folder of the entity it belongs to. Progress is
     * reported only at the end, and the percentage string doubles as the status text.
     */
    fun getFileOnDemand(media: Media, callback: (status: FileOnDemandDownloadStatus, percentage: String) -> Unit) {
        // The parents path from MediaRepository is appended to the entity folder, so files keep
        // their folder nesting. The local name is description plus extension, not fileName.
        val relativePath = MediaRepository.findParentsPath(media.mediaGUID)
        val name = "${media.description}.${media.extension}"
        // Each listed entity maps to its own folder for entityGUID. company and any unlisted
        // entity fall back to the general media folder.
        val localPath = when (media.entity) {
            Entity.company -> {
                FilesAndMedia.getGeneralMediaPath() + relativePath
            }
            Entity.account -> {
                FilesAndMedia.getAccountDocsPath(media.entityGUID) + relativePath
            }
            Entity.contact -> {
                FilesAndMedia.getContactDocsPath(media.entityGUID) + relativePath
            }
            Entity.product -> {
                FilesAndMedia.getProductsDocsPath(media.entityGUID) + relativePath
            }
            Entity.lead -> {
                FilesAndMedia.getLeadsDocsPath(media.entityGUID) + relativePath
            }
            Entity.suspect -> {
                FilesAndMedia.getSuspectsDocspath(media.entityGUID) + relativePath
            }
            Entity.opportunity -> {
                FilesAndMedia.getOpportunitiesDocsPath(media.entityGUID) + relativePath
            }
            Entity.caseEntity -> {
                FilesAndMedia.getCasesDocsPath(media.entityGUID) + relativePath
            }
            Entity.task -> {
                FilesAndMedia.getTaskDocsPath(media.entityGUID) + relativePath
            }
            else -> {
                FilesAndMedia.getGeneralMediaPath() + relativePath
            }
        }

        val httpClient = OkHttpClient().newBuilder()
        val client: OkHttpClient = httpClient.build()
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl("https://www.google.es")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(RetrofitImageAPI::class.java)

        val call = retrofitAPI.getMedia(media.route)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // "finished" means the server answered 200 with a body and the file was
                        // written.
                        if (downloadMediaFromServer(response.body()!!, name, localPath)) {
                            callback(FileOnDemandDownloadStatus.finished, "100%")
                        } else {
                            callback(FileOnDemandDownloadStatus.failed, "Failed")
                        }
                    } else {
                        // A 200 without a body still reports the status code in the text, which
                        // matches the non-200 branch.
                        callback(FileOnDemandDownloadStatus.failed, "Failed with status code: ${response.code()}")
                    }
                } else {
                    callback(FileOnDemandDownloadStatus.failed, "Failed with status code: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d("onFailure", t.toString())
                callback(FileOnDemandDownloadStatus.failed, "Failed")
            }
        })
    }

    /**
     * Downloads an arbitrary URL without authentication into localPath + fileName. The result is
     * the writer's Boolean, and every error path gives false.
     */
    fun getFileOnDemand(url: String, fileName: String, localPath: String, callback: (Boolean) -> Unit) {
        val httpClient = OkHttpClient().newBuilder()
        val client: OkHttpClient = httpClient.build()
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl("https://www.google.es")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(RetrofitImageAPI::class.java)

        val call = retrofitAPI.getMedia(url)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        callback(downloadMediaFromServer(response.body()!!, fileName, localPath))
                    } else {
                        callback(false)
                    }
                } else {
                    callback(false)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d("onFailure", t.toString())
                callback(false)
            }
        })
    }

    /**
     * Uploads a whole file as a base64 JSON field to the API path url. The callback gets true only
     * for a 200 reply, and the reply body is not read.
     */
    fun uploadFILE(url: String, filePath: String, type: String = "pdf", callback: (Boolean) -> Unit) {
        val sharedPreferences = AppDelegate.sharedPreferences
        var password = AppDelegate.encryptedSharedPreferences.getString(separateTextBy(LoginController.sharedInstance().loggedInUser!!.targetEndpoint.web, LoginController.sharedInstance().loggedInUser!!.email, "/"), "")

        val httpClient = OkHttpClient().newBuilder()
        val client = httpClient.addInterceptor(AuthenticationInterceptor(LoginController.sharedInstance().loggedInUser!!.email, password ?: ""))
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

        // The lenient Gson lets the JsonElement reply parse even when it is not strict JSON.
        val gson = GsonBuilder()
            .setLenient()
            .create()

        val retrofit = Retrofit.Builder()
            .baseUrl(sharedPreferences.getString("endpoint-api", "")!!)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        val file = File(filePath)

        // A missing file calls back false at once, and no request is sent.
        if (file.exists()) {
            // The file is read fully into memory, and base64 grows it by about a third. For
            // example, a 3 MB file becomes a string of about 4 MB. Base64.DEFAULT also inserts
            // line breaks into the encoded text.
            val pdfBase64: String = Base64.encodeToString(file.readBytes(), Base64.DEFAULT)
            val parameters = JsonObject()
            // With the default type, the data goes under "pdf". Any other type uses "file".
            if (type == "pdf") {
                parameters.addProperty("pdf", pdfBase64)
            } else {
                parameters.addProperty("file", pdfBase64)
            }
            parameters.addProperty("seller_id", sharedPreferences.getString("seller_id", ""))

            val httpService = retrofit.create(HttpService::class.java)
            val call = httpService.uploadFile(url, parameters)
            call.enqueue(object : Callback<JsonElement> {
                override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                    if (response.code() == 200) {
                        callback(true)
                    } else {
                        // Each non-200 code is logged under the synchro area before the callback
                        // gets false. The final branch logs the URL, not the code.
                        when (response.code()) {
                            401 -> {
                                Logger.sharedInstance.trace(LogLevel.error, "Unauthorized. For url: $url", AuditLogArea.synchro)
                            }
                            500 -> {
                                Logger.sharedInstance.trace(LogLevel.error, "Server Error. For url: $url", AuditLogArea.synchro)
                            }
                            else -> {
                                Logger.sharedInstance.trace(LogLevel.error, "Error code: $url", AuditLogArea.synchro)
                            }
                        }
                        callback(false)
                    }
                }

                override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    Log.d("onFailure", t.toString())
                    callback(false)
                }
            })
        } else {
            callback(false)
        }
    }

    /**
     * Downloads without authentication and saves the file with writeResponseBodyToDisk. The
     * callback gets false for a non-200 code, a missing body or a transport failure.
     */
    fun downloadPDF(url: String, localName: String, localDirectory: String, callback: (Boolean) -> Unit) {
        val httpClient = OkHttpClient().newBuilder()
        val client: OkHttpClient = httpClient.build()
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl("https://www.google.es")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val retrofitAPI = retrofit.create(RetrofitImageAPI::class.java)

        val call = retrofitAPI.getMedia(url)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        callback(writeResponseBodyToDisk(response.body()!!, localName, localDirectory))
                    } else {
                        callback(false)
                    }
                } else {
                    callback(false)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d("onFailure", t.toString())
                callback(false)
            }
        })
    }

    /**
     * The path is built by string concatenation, so localDirectory needs a trailing separator. For
     * example, "/data/docs/" and "inv1" give "/data/docs/inv1_pdfLast.pdf", while "/data/docs"
     * gives "/data/docsinv1_pdfLast.pdf". Unlike downloadMediaFromServer, this method does not
     * create the directory.
     */
    fun writeResponseBodyToDisk(body: ResponseBody, localName: String, localDirectory: String): Boolean {
        val outputFile = File("$localDirectory${localName}_pdfLast.pdf")
        return try {
            // The check uses baseDirectoryOf. Without a trailing separator, the output is checked
            // against the parent, which matches where the concatenated path lands.
            if (!isInsideDirectory(baseDirectoryOf(localDirectory), outputFile)) {
                return false
            }

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // The body is copied in 4 KB chunks, so the file is never held in memory whole.
                val fileReader = ByteArray(4096)

                // OkHttp reports -1 when the length is unknown. The value is used only in the log
                // line.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(outputFile)

                while (true) {
                    val read = inputStream.read(fileReader)

                    if (read == -1) {
                        break
                    }

                    outputStream.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()

                    Log.d("Downloading PDF", "file download: $fileSizeDownloaded of $fileSize")
                }
                outputStream.flush()

                true
            } catch (e: IOException) {
                false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Streams the body to localDirectory + localName, creating the directory first. The path and
     * containment rules are the same as in writeResponseBodyToDisk.
     */
    private fun downloadMediaFromServer(body: ResponseBody, localName: String, localDirectory: String): Boolean {
        try {
            val dir = File(localDirectory)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val outputFile = File("$localDirectory$localName")
            if (!isInsideDirectory(baseDirectoryOf(localDirectory), outputFile)) {
                return false
            }
            return try {

                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null

                try {
                    val fileReader = ByteArray(4096)

                    val fileSize = body.contentLength()
                    var fileSizeDownloaded: Long = 0

                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(outputFile)

                    while (true) {
                        val read = inputStream.read(fileReader)

                        if (read == -1) {
                            break
                        }

                        outputStream.write(fileReader, 0, read)

                        fileSizeDownloaded += read.toLong()

                        Log.d("Downloading File", "file download: $fileSizeDownloaded of $fileSize")
                    }
                    outputStream.flush()

                    true
                } catch (e: IOException) {
                    false
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                }
            } catch (e: IOException) {
                false
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * Returns the directory that a concatenated "dir + name" path lands in. For example, "/a/b/"
     * gives /a/b and "/a/b" gives /a. An empty string returns File(""). A path with no parent
     * returns itself.
     */
    private fun baseDirectoryOf(localDirectory: String): File {
        val dir = File(localDirectory)
        if (localDirectory.isEmpty() || localDirectory.endsWith(File.separator)) {
            return dir
        }
        return dir.absoluteFile.parentFile ?: dir
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator suffix
     * stops "/a/bc" from matching base "/a/b". A file equal to the directory itself fails the
     * check. For example, base /data/x with target /data/x/../y/f resolves to /data/y/f and fails.
     */
    private fun isInsideDirectory(directory: File, file: File): Boolean {
        val base = directory.canonicalPath
        val target = file.canonicalPath
        return target.startsWith(if (base.endsWith(File.separator)) base else base + File.separator)
    }
}
