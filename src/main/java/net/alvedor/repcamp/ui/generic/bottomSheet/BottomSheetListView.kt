package net.alvedor.repcamp.ui.generic.bottomSheet

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ListView

/**
 * A ListView for a bottom sheet: it scrolls its own rows and leaves the sheet to be dragged only
 * once the list is at its top.
 */
class BottomSheetListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {

    init {
        // Lets the bottom sheet behaviour see the list's scrolls as nested scrolls.
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // While the list can still scroll up, the sheet must not take the gesture from it.
        parent?.requestDisallowInterceptTouchEvent(canScrollVertically(-1))
        return super.onTouchEvent(ev)
    }
}
