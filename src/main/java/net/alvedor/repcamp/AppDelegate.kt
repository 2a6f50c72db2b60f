/*
 * Starts App Center analytics and crash reporting, registers the task notification channel on
 * Android O and later, and fills the companion-object globals: resources, plain and encrypted
 * preferences, the files path, Config and the SupervisDB helper. The lateinit fields are assigned
 * only in onCreate, so reading them before the Application is created throws. The companion also
 * keeps Parcelable list and grid states and pager positions for the lifetime of the process.
 * Drawer sign-out opens LoginAct, logs out and clears the shared db reference, and onTerminate
 * closes and drops the helper.
 */
package net.alvedor.repcamp

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Parcelable

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes

import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.db.SupervisDB
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.menu.ApplicationArea
import net.alvedor.repcamp.ui.menu.QuickMenuAction
import net.alvedor.repcamp.utils.Config
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

class AppDelegate: Application() {

    companion object {
        /**
         * Each slot starts null and stays null until a Parcelable is stored in it.
         */
        var catalogFilterQuickFilterListState: Parcelable? = null
        var catalogGridState: Parcelable? = null
        var catalogListState: Parcelable? = null
        var accountsCustomersListState: Parcelable? = null
        var taskListState: Parcelable? = null
        var ordersAllListState: Parcelable? = null
        var workOrdersAllListState: Parcelable? = null
        var db : SQLiteDatabase? = null
        /**
         * Reading any lateinit field before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var encryptedSharedPreferences: SharedPreferences
        lateinit var sharedPreferences: SharedPreferences
        lateinit var res: Resources
        var myContext: Context? = null
        var supervisDBHelper: SupervisDB? = null

        var isCatalogQuickFilterExpanded = true
        /**
         * Each starts at -1, which is not a valid pager index.
         */
        var accountCurrentPagerPosition: Int = -1
        var ordersCurrentPagerPosition: Int = -1
        var workOrdersCurrentPagerPosition: Int = -1

        var filesPath = ""

        /**
         * The channel is registered under this id, so notifications must be posted with the same
         * id to land in it.
         */
        val tasksChannelId = "0000"
    }

    override fun onCreate() {
        super.onCreate()
        myContext = applicationContext
        // This runs before the rest of the setup, so the later steps run with crash reporting
        // already active.
        AppCenter.start(this, "<APP_CENTER_SECRET>",
            Analytics::class.java, Crashes::class.java)
        context.apply {

            // createNotificationChannel checks the version again, so this outer check only skips
            // the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel()
            }

            res = resources

            sharedPreferences = applicationContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
            filesPath = filesDir.path

            // The key lives in the Android Keystore and encrypts the preferences file below.
            val masterKey = MasterKey.Builder(applicationContext).setKeyScheme(
                MasterKey.KeyScheme.AES256_GCM).build()

            // Keys are encrypted deterministically with AES256_SIV so that lookups by key still
            // match, and values are encrypted with AES256_GCM.
            encryptedSharedPreferences = EncryptedSharedPreferences.create(
                applicationContext,
                "encrypted_shared_preferences",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)

            // These run after res, the preferences and filesPath are set, so they can already read
            // them.
            Config.initiate(this)
            supervisDBHelper = SupervisDB(this)
        }
    }

    private val context: Context
        get() = this@AppDelegate.applicationContext

    // Registers the channel used for task and appointment notifications
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var name = "Tasks/Appointments"
            try {
                // If the resource lookup or the join throws, the English fallback name stays.
                name = applicationContext.getString(R.string.Tasks)
                    .separateTextBy(applicationContext.getString(R.string.Appointments), "/")
            } catch (e: Exception) {
            }
            val channel = NotificationChannel(tasksChannelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = ""
            // Creating a channel whose id already exists on a later launch is allowed: Android
            // keeps the user's settings and only updates the name and description.
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    // region DRAWER NAVIGATION
    fun switchDrawerCenterWindow(activity: Activity, area: ApplicationArea, action: QuickMenuAction? = null) {
        // Only signOut acts; every other area falls through and does nothing.
        when (area) {
            ApplicationArea.signOut -> {
                val intent = Intent(activity, LoginAct::class.java)
                // If LoginAct is already in the task, the activities above it are finished instead
                // of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.apply {
                    startActivity(intent)
                    @Suppress("DEPRECATION")
                    (overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right))
                }
                // Logout runs after the login screen starts, and then the shared db reference is
                // cleared.
                LoginController.sharedInstance().logOutFromApp()
                db = null
            }
            else -> { //Do Nothing
            }
        }
    }
    //endregion DRAWER NAVIGATION

    //Checks if the free space left on the device and compares it to the set limit
    fun checkIfDeviceOverCapacity(): Boolean {
        val remainingFreeSpace = GeneralUtils.deviceRemainingFreeSpaceInBytes()

        // If the free space is unknown (null), the result is false. For example, 250,000,000 bytes
        // against the default 300,000,000 gives true.
        return remainingFreeSpace?.let {
            it < sharedPreferences.getInt("minimum_device_free_space", 300_000_000)
        } ?: false
    }

    fun synchronizeData() {
        isOkToSync()
    }

    override fun onTerminate() {
        super.onTerminate()
        // The helper is closed and then nulled, so a second call does nothing.
        supervisDBHelper?.apply {
            close()
        }
        supervisDBHelper = null
    }

    // region ConnectionCheck

    private fun isOkToSync(): Boolean {
        return false
    }
    //endregion ConnectionCheck
}
