package net.alvedor.repcamp.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import kotlin.math.roundToInt
import net.alvedor.repcamp.R

/**
 * Runs clickListener for a click unless the previous accepted click on this view was less than
 * debounceTime ms ago, so a double tap opens one screen.
 */
fun View.setOnClickListenerWithDebounce(debounceTime: Long = 1000L, clickListener: () -> Unit) =
    setOnClickListenerWithDebounceAndGetView(debounceTime) { clickListener() }

fun View.setOnClickListenerWithDebounceAndGetView(debounceTime: Long = 1000L, clickListener: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClick: Long? = null

        override fun onClick(view: View) {
            val now = SystemClock.elapsedRealtime()
            lastClick?.let { if (now - it < debounceTime) return }
            lastClick = now
            clickListener(view)
        }
    })
}

/**
 * Text colour of a menu item from a colour resource.
 */
fun MenuItem.setTitleColor(ctx: Context, @ColorRes color: Int) {
    val text = SpannableString(title ?: "")
    text.setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, color)), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    title = text
}

fun Fragment.getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(requireContext(), id)

@JvmName("getDrawableOf")
fun getDrawable(fragment: Fragment, @DrawableRes id: Int): Drawable? = fragment.getDrawable(id)

/**
 * Tints the image with a colour resource (not a colour value).
 */
fun ImageView.setTint(@ColorRes color: Int) =
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, color)))

/**
 * Turns each given part of the text into a link running its listener. A part not found in the
 * text is skipped.
 */
fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val spannable = SpannableString(text)
    for ((part, listener) in links) {
        val start = text.toString().indexOf(part)
        if (part.isEmpty() || start < 0) continue
        val span = object : ClickableSpan() {
            override fun onClick(view: View) = listener.onClick(view)
        }
        spannable.setSpan(span, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannable, TextView.BufferType.SPANNABLE)
}

/**
 * Converts dp to pixels for the screen of context: 10 gives 30 on a 3x screen.
 */
fun Int.toPixels(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).roundToInt()

@JvmName("toPixelsOf")
fun toPixels(value: Int, context: Context): Int = value.toPixels(context)

fun View.requestFocusAndShowKeyBoard(activity: Activity) {
    requestFocus()
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("requestFocusAndShowKeyBoardOf")
fun requestFocusAndShowKeyBoard(view: View, activity: Activity) = view.requestFocusAndShowKeyBoard(activity)

fun Fragment.hideKeyboard() {
    val target = view ?: activity?.currentFocus ?: return
    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(target.windowToken, 0)
}

fun TextView.strikeTextView() {
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}

fun TextView.unStrikeTextView() {
    paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
}

/**
 * The string resource called name ("loi_" + a setting, a status description…), or null when
 * there is none.
 */
fun Resources.stringFromResourcesByName(name: String): String? {
    val id = getIdentifier(name, "string", R::class.java.name.substringBeforeLast('.'))
    return if (id != 0) getString(id) else null
}

@JvmName("stringFromResourcesByNameOf")
fun stringFromResourcesByName(resources: Resources, name: String): String? = resources.stringFromResourcesByName(name)
