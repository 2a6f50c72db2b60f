/*
 * Picks the screen to open after the splash screen. onCreate sets orientation and status bar
 * colour, then isUserLoggedIn looks up the last signed-in company and its user in local storage.
 * If the user chose to remember the password, performTransparentLogin restores the login state and
 * silentSignIn signs in again with the stored password. The shared myIntent field starts as the
 * login screen and is swapped for the main screen on success before startActivity launches it.
 */
package net.alvedor.repcamp.ui.splashscreen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.SignUpController
import net.alvedor.repcamp.db.repositories.CompanyRepository
import net.alvedor.repcamp.db.repositories.MediaRepository
import net.alvedor.repcamp.db.repositories.UserRepository
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.supervis.Company
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.domain.supervis.User
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.utils.extensions.separateTextBy

class SplashScreenAct : AppCompatActivity() {


    /**
     * Assigned in initObjects, which must run before isUserLoggedIn and startActivity read it.
     */
    private lateinit var settings: SharedPreferences
    /**
     * Target launched by startActivity; silentSignIn reassigns it before invoking its callback.
     */
    lateinit var myIntent: Intent


    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen_activity)
        // The mask keeps only the size bits, so other screenLayout flags cannot break the
        // comparisons below.
        val screenLayout = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        // Small and normal screens are locked to portrait
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL || screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.statusBarColor = resources.getColor(R.color.backgroundColor, theme)
        // A ShouldFinish extra closes the activity before any preferences are read, so no sign-in
        // or navigation happens.
        if (intent.getBooleanExtra("ShouldFinish", false)) {
            finish()
            return
        }
        initObjects()
        isUserLoggedIn()
    }


    private fun initObjects() {
        settings = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
    }


    private fun isUserLoggedIn() {

        // Login screen is the default, so a missing GUID, company or user all open it with the
        // normal delay.
        myIntent = Intent(this, LoginAct::class.java)
        val lastCompanyGUIDSignedIn = settings.getString("last_company_guid_signed_in", null)
        if (lastCompanyGUIDSignedIn != null) {
            CompanyRepository.find(lastCompanyGUIDSignedIn)?.let { company ->
                UserRepository.find(company.userGUID)?.let { user ->

                    performTransparentLogin(user, company) {
                        // No delay here: the login path has already finished, having set myIntent
                        // to either the main or the login screen.
                        startActivity(false)
                    }
                } ?:run {
                    startActivity()
                }
            } ?:run {
                startActivity()
            }

        } else
            startActivity()
    }


    /**
     * The Boolean parameter keeps this distinct from the framework's startActivity(Intent), which
     * the calls on myIntent reach.
     */
    private fun startActivity(startWithDelay: Boolean = true) {

        if (startWithDelay) {
            val runnable = Runnable {
                startActivity(myIntent)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
            // Delay starts at 3000 ms. Below API 33, or with a "bundle" extra, it drops to 0 only
            // while my_first_time is true (true when unset); on API 33+ without a bundle it is
            // always 0. Example: API 30 with my_first_time false keeps 3000 ms.
            var counter = 3000.toLong()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || intent.getBundleExtra("bundle") != null) {
                if (settings.getBoolean("my_first_time", true))
                    counter = 0
            }
            else
                counter = 0
            Handler(Looper.getMainLooper()).postDelayed(runnable, counter)
        }
        else {
            startActivity(myIntent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }


    private fun performTransparentLogin(user: User, company: Company, callback : () -> Unit) {
        // Users who did not choose to remember the password skip sign-in and go straight to the
        // callback, which opens the login screen.
        if (user.rememberPwd == RememberPwd.yes) {
            LoginController.sharedInstance().loggedInUser = user
            LoginController.sharedInstance().loggedInCompany = company
            LoginController.sharedInstance().loadPermissions()
            LoginController.sharedInstance().proceedToApp(this, user, company)
            // The password key joins the web endpoint and email with "/"; a missing entry yields
            // an empty password.
            val key = separateTextBy(user.targetEndpoint.web, user.email, "/")
            val pwd = AppDelegate.encryptedSharedPreferences.getString(key, "") ?: ""

            // Media rows with flag -1 are passed to removeMedia, and its completion result is
            // ignored.
            val mediaList = MediaRepository.get(arrayOf(Clause("AND", "media.flag = -1")), "")

            MediaController.sharedInstance().removeMedia(mediaList, true) { _ -> }

            silentSignIn(user.targetEndpoint, user.email, pwd) {
                callback()
            }
        }
        else
            callback()
    }


    private fun silentSignIn(endpoint: Endpoint, username : String, password : String, callback: () -> Unit) {
        // Success needs the login result, a company status of 1 and mobile access; any failure
        // takes the dialog branch.
        LoginController.sharedInstance().login(this@SplashScreenAct, endpoint, username, password, false) { result ->
            if (result.success && LoginController.sharedInstance().loggedInCompany?.status == 1 && LoginController.sharedInstance().hasMobileAccess(LoginController.sharedInstance().loggedInCompany)) {
                LoginController.sharedInstance().reloadUserSettings()
                SignUpController.validate(this@SplashScreenAct, username, endpoint, false) { _, _, _ -> }
                val intent = Intent(this@SplashScreenAct, MainActivity::class.java)
                // Forwards the splash screen's "bundle" extra to MainActivity.
                intent.putExtra("bundle", getIntent().getBundleExtra("bundle"))
                myIntent = intent
                callback()
            }
            else {
                // Clearing the saved GUID makes the next launch go straight to the login screen.
                getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit().putString("last_company_guid_signed_in", null).apply()
                CustomAlertDialog(this).apply {
                    setTitle(getString(R.string.Oops))
                    setMessage(getString(R.string.We_couldnt_sign_you_in))
                    setCancelable(false)
                    // The dialog is not cancelable, so navigation waits for this button.
                    negativeButton(getString(R.string.Ok)) {
                        myIntent = Intent(this@SplashScreenAct, LoginAct::class.java)
                        callback()
                    }
                    show()
                }
            }
        }
    }
}
