package net.alvedor.repcamp.ui.formBuilder

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import kotlin.math.roundToInt
import net.alvedor.repcamp.R

/**
 * Base of the picker and list dialogs opened from forms and screens: it slides in from the side
 * given by transition and leaves the same way.
 */
open class FormDialogFragment(private val transition: FormDialogTransition = FormDialogTransition.fromBottom) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let { setFormWindow(it, transition) }
    }
}

/**
 * Sizes a form dialog (the whole screen on a phone, 80% by 70% of it on a larger screen) and sets
 * its slide: the entry animation now and, once shown, the matching exit so it leaves the way it
 * came.
 */
internal fun setFormWindow(dialog: Dialog, transition: FormDialogTransition) {
    val resources = dialog.context.resources
    val metrics = resources.displayMetrics
    if (resources.getBoolean(R.bool.is_phone)) {
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    } else {
        dialog.window?.setLayout((metrics.widthPixels * 0.8).roundToInt(), (metrics.heightPixels * 0.7).roundToInt())
    }
    val (enter, exit) = when (transition) {
        FormDialogTransition.fromBottom -> R.style.SlideFromBottomAnimation to R.style.SlideToBottomAnimation
        FormDialogTransition.fromLeft -> R.style.SlideFromLeftAnimation to R.style.SlideToLeftAnimation
    }
    dialog.window?.setWindowAnimations(enter)
    dialog.setOnShowListener {
        Handler(Looper.getMainLooper()).post { dialog.window?.setWindowAnimations(exit) }
    }
}
