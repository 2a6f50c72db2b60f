/*
 * Describes the running device and its rep for the server. The initializer fills every field from
 * shared preferences and the Build constants, and toJSON writes them under the API's key names.
 */
package net.alvedor.repcamp.domain.company

import android.content.SharedPreferences
import android.os.Build

import com.google.gson.JsonObject

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.utils.GeneralUtils

class Device
{
    var GUID = ""
    var type = "" //PHONE, TABLET
    var os = ""
    var osVersion = ""
    var name = ""
    var repGUID = ""
    var appVersion = ""

    init
    {
        val sharedPreferences: SharedPreferences = AppDelegate.sharedPreferences
        // A missing key yields an empty string, so GUID and repGUID stay empty until those
        // preferences are saved.
        GUID = sharedPreferences.getString("device_id", "")!!
        // Only a return value of 1 from isDeviceATablet counts as a tablet; any other value gives
        // PHONE.
        type = if (GeneralUtils.isDeviceATablet() == 1) "TABLET" else "PHONE"
        os = "ANDROID"
        osVersion = Build.VERSION.RELEASE
        name = Build.MANUFACTURER
        repGUID = sharedPreferences.getString("seller_id", "")!!
        appVersion = "2.2"
    }

    fun toJSON(): JsonObject
    {
        val jsonObject = JsonObject()
        jsonObject.addProperty("device_id", GUID)
        jsonObject.addProperty("device_type", type)
        jsonObject.addProperty("device_os", os)
        jsonObject.addProperty("device_osversion", osVersion)
        jsonObject.addProperty("device_name", name)
        jsonObject.addProperty("seller_id", repGUID)
        jsonObject.addProperty("device_version", appVersion)
        return jsonObject
    }
}
