package net.alvedor.repcamp.ui.customViews.dialogViewPager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import kotlin.math.roundToInt
import net.alvedor.repcamp.R

/**
 * Dialog holding a ViewPager whose pages are steps. Subclasses set viewPager's adapter in
 * onViewCreated; pages move between steps only through the FullScreenViewPagerListener calls,
 * since swiping is switched off.
 */
abstract class DialogViewPager(val type: ViewPagerModalType) : DialogFragment(), FullScreenViewPagerListener {

    var viewPager: ViewPager? = null
    // Kept for the fragment's life: a view rebuilt after a configuration change gets the same id,
    // which the pages already added under it look for.
    private val pagerId = View.generateViewId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, if (type == ViewPagerModalType.fullScreen) R.style.FullScreenDialogStyle else R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // FragmentPagerAdapter adds its pages to the pager by id, so the pager needs one.
        viewPager = StepsViewPager(requireContext()).apply { id = pagerId }
        return viewPager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A full-screen pager fills the window. A modal one is rounded and fills a phone screen,
        // on larger screens 80% of the width and 70% of the height.
        val metrics = resources.displayMetrics
        if (type == ViewPagerModalType.fullScreen || resources.getBoolean(R.bool.is_phone)) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            dialog?.window?.setLayout((metrics.widthPixels * 0.8).roundToInt(), (metrics.heightPixels * 0.7).roundToInt())
        }
        if (type == ViewPagerModalType.modal)
            dialog?.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewPager = null
    }

    override fun goForward() {
        viewPager?.let { it.currentItem = it.currentItem + 1 }
    }

    override fun goBack() {
        viewPager?.let { it.currentItem = it.currentItem - 1 }
    }

    override fun jumpToPage(page: Int) {
        viewPager?.currentItem = page
    }

    /**
     * A ViewPager that ignores swipes, so a step is left only through its own buttons.
     */
    private class StepsViewPager(context: Context) : ViewPager(context) {
        override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(ev: MotionEvent?): Boolean = false
    }
}
