/*
 * Hosts the sign-in flow. At creation it sets the window layout, colours the status bar on phones
 * and locks small and normal screens to portrait. It then reads a first-run flag from shared
 * preferences. On first run it opens the step-through activity. Otherwise it shows the company
 * picker for a user named by a GUID intent extra, or the sign-in form when there is none. Each
 * screen goes into login_container through replaceFragment. The Back key pops that fragment back
 * stack until it is empty, then returns to the splash screen.
 */
package net.alvedor.repcamp.ui.login

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.db.repositories.UserRepository
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.login.companies.SignInCompaniesFrg
import net.alvedor.repcamp.ui.splashscreen.SplashScreenAct
import net.alvedor.repcamp.ui.stepthrough.StepThroughAct

class LoginAct : AppCompatActivity() {

    /* Life Cycle */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.login_activity)

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen's decor limits, under the
        // system bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        if (resources.getBoolean(R.bool.is_phone)) {
            window.statusBarColor = this.resources.getColor(R.color.backgroundColor, this.theme)
        }
        // The mask keeps only the size bits of screenLayout, so the check below ignores the other
        // layout flags.
        val screenSize = this.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK

        // Small and normal screens are locked to portrait
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val settings = getSharedPreferences("SharedPreferences", MODE_PRIVATE)

        // Check if it is first time user
        val isFirstTime = settings.getBoolean("my_first_time", true)
        if (isFirstTime) {
            showStepThrough()
        } else {
            // A missing GUID and an empty GUID both fall through to the sign-in form.
            if (intent.getStringExtra("userGUID") != null && !intent.getStringExtra("userGUID").isNullOrEmpty()) {
                val userGUID = intent.getStringExtra("userGUID")
                changeCompany(userGUID!!)
            } else {
                replaceFragment(SignInFrg())
            }
        }
    }

    /**
     * On a hit, the stored user becomes the logged-in user and the company picker is pushed onto
     * the back stack. On a miss, only the E0001 error toast shows and no fragment is placed.
     */
    private fun changeCompany(userGUID: String) {
        val user = UserRepository.find(userGUID)
        if (user != null) {
            LoginController.sharedInstance().setLoggedInUser(user)
            replaceFragment(SignInCompaniesFrg(user), true)
        } else {
            CustomToast.make(this, getString(R.string.E0001), isError = true)
        }
    }

    private fun showStepThrough () {
        startActivity(Intent(this, StepThroughAct::class.java))
    }

    /* Keypad */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here, so the default handling never finishes this activity
            // directly.
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                val intent = Intent(this, SplashScreenAct::class.java)
                // CLEAR_TOP brings an existing splash instance forward and drops the activities
                // above it, and the ShouldFinish extra goes along with it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("ShouldFinish", true)
                startActivity(intent)
            }
            return true
        }

        // Keys other than Back go to the default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The back stack entry is named addToBackStackString unless that is null or empty, as with the
     * default "", in which case the fragment's class name is used.
     */
    fun replaceFragment(fragment: Fragment,
                        addToBackStack: Boolean = false,
                        addToBackStackString: String? = "",
                        modal: Boolean = false,
                        popBackStackToFragmentIfExists: Boolean = true,
                        clearBackStack: Boolean = false) {

        val fragmentManager = supportFragmentManager
        // Starting over (e.g. back to SignInFrg) drops every stacked screen first.
        if (clearBackStack) fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val transaction = fragmentManager.beginTransaction()

        // The four animations cover enter, exit, pop enter and pop exit. Modal screens fade both
        // ways, while other screens slide.
        if (modal) {
            transaction.setCustomAnimations(R.anim.fade_in_modal, R.anim.fade_out_modal,
                    R.anim.fade_in_modal, R.anim.fade_out_modal)
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_left_frg, R.anim.slide_out_right_frg,
                    R.anim.slide_in_right_frg, R.anim.slide_out_left_frg)
        }

        transaction.replace(R.id.login_container, fragment)

        if (addToBackStack) {
            transaction.addToBackStack(if (!addToBackStackString.isNullOrEmpty()) addToBackStackString else fragment.javaClass.name)
        }

        transaction.commit()
    }

}
