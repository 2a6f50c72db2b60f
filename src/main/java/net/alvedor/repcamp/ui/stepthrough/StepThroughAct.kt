/*
 * Runs a swipeable introduction: onCreate locks phone-sized screens to portrait, builds the page
 * indicator, attaches a PagerAdapter to the ViewPager and registers the activity as its own page
 * listener. Each selected page rebuilds the row of dots so that the matching one is active.
 * Pressing back hands control to SplashScreenAct, and every finish of this activity fades out.
 */
package net.alvedor.repcamp.ui.stepthrough

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.splashscreen.SplashScreenAct
import net.alvedor.repcamp.ui.stepthrough.pager.adapter.PagerAdapter
import net.alvedor.repcamp.utils.GeneralUtils

class StepThroughAct : AppCompatActivity(), ViewPager.OnPageChangeListener {

    private lateinit var viewPager: ViewPager
    private lateinit var dotsLayout: LinearLayout
    private lateinit var dots: Array<ImageView?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stepthrough_activity)

        with(GeneralUtils) { makeStatusBarTransparent() } // Make status bar transparent

        // Lock portrait orientation on small and normal screens
        if ((resources.configuration.screenLayout and
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ||
            (resources.configuration.screenLayout and
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        dotsLayout = findViewById(R.id.dotsLayout)

        // dotsLayout must be looked up before this call because createDots fills it; position 0
        // marks the first dot active before any page event arrives.
        createDots(0) // Reset dots

        // Find the component from the layout
        viewPager = findViewById(R.id.accountListViewPager)

        // Instantiate a PagerAdapter
        val pagerAdapter = PagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter

        // Listen for changes in viewPager
        viewPager.addOnPageChangeListener(this)
    }

    /**
     * Rebuilds the whole indicator instead of toggling one dot: it clears the layout, allocates a
     * fresh array and adds NUM_OF_VIEWS new views. For position 2, dots 0, 1, 3 and 4 get
     * inactive_dot and dot 2 gets active_dot; a position outside 0 to 4 leaves every dot inactive.
     */
    private fun createDots(current_position: Int) {

        // Initialise all the dot ImageViews
        dotsLayout.removeAllViews()
        dots = arrayOfNulls(NUM_OF_VIEWS)

        for (i in 0 until NUM_OF_VIEWS) {

            dots[i] = ImageView(this)

            if (i == current_position) {
                dots[i]!!.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.active_dot)
                )
            } else {
                dots[i]!!.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.inactive_dot)
                )
            }

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Margins are raw pixels, so neighbouring dots sit 40 px apart whatever the screen
            // density.
            params.setMargins(20, 0, 20, 0)

            dotsLayout.addView(dots[i], params)
        }
    }

    /**
     * Only the back key runs super and finishApp, and the method returns true for every key code.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            super.onKeyDown(keyCode, event)
            finishApp()
        }

        return true
    }

    override fun onPageSelected(position: Int) {
        createDots(position)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    private fun finishApp() {
        val startIntent = Intent(this, SplashScreenAct::class.java)
        // CLEAR_TOP means that if SplashScreenAct is already in this task, the activities above it
        // are closed; the intent carries ShouldFinish set to true.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startIntent.putExtra("ShouldFinish", true)
        startActivity(startIntent)
    }

    override fun finish() {
        // The transition is overridden right after super.finish, so this activity fades instead of
        // using the default closing animation.
        super.finish()
        // Animate activity closing
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    companion object {
        /**
         * The dot count is fixed here and not read from the adapter.
         */
        private const val NUM_OF_VIEWS = 5
    }

}
