/*
 * Builds a dialog from the custom_alert_dialog layout and lets callers turn on its optional parts:
 * message, text input, option list and up to three buttons. The init block inflates the layout
 * into a builder and hides every optional part. Each setter then shows one part and wires its
 * callback. The window the user sees is an inner AlertDialog that show() creates from the builder.
 * Both show() and dismiss() act on that inner dialog, not on this instance.
 */
package net.alvedor.repcamp.ui.customViews

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import net.alvedor.repcamp.R
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class CustomAlertDialog(
    context: Context,
) : AlertDialog(context) {
    /**
     * Assigned only by the first show(). Calling dismiss() or any button or list click before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: AlertDialog
    var builder: AlertDialog.Builder
    var titleTV: TextView
    var messageTV: TextView
    var inputLayout: TextInputLayout
    var input: TextInputEditText
    var negativeButton: TextView
    var list: ListView
    var cancelButton: TextView
    var positiveButton: TextView

    init {
        builder = AlertDialog.Builder(context)
        // The parent is null because the builder, not a parent view, attaches the inflated layout.
        val view = layoutInflater.inflate(R.layout.custom_alert_dialog, null)
        builder.setView(view)

        titleTV = view.findViewById(R.id.title)
        messageTV = view.findViewById(R.id.message)
        // Every optional part starts GONE, so a dialog shows only its title plus the parts whose
        // setters were called.
        messageTV.visibility = View.GONE
        inputLayout = view.findViewById(R.id.password_input_layout)
        inputLayout.visibility = View.GONE
        input = view.findViewById(R.id.password_input)

        list = view.findViewById(R.id.options_list)
        list.visibility = View.GONE

        cancelButton = view.findViewById(R.id.cancel_btt)
        cancelButton.visibility = View.GONE
        positiveButton = view.findViewById<TextView>(R.id.positive_btt)
        positiveButton.visibility = View.GONE
        negativeButton = view.findViewById(R.id.negative_btt)
        negativeButton.visibility = View.GONE
    }

    fun setTitle(title: String) {
        titleTV.text = title
    }

    override fun setMessage(message: CharSequence?) {
        messageTV.visibility = View.VISIBLE
        messageTV.text = message
    }

    /**
     * Password mode sets the Password hint, hidden-text input and a visibility toggle icon.
     * Otherwise the field uses the Name hint and plain text, and the end icon mode is left as it
     * was.
     */
    fun showInput(showAsPassword: Boolean) {
        inputLayout.visibility = View.VISIBLE
        if (showAsPassword) {
            inputLayout.hint = context.getString(R.string.Password)
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            inputLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        } else {
            inputLayout.hint = context.getString(R.string.Name)
            input.inputType = InputType.TYPE_CLASS_TEXT
        }
    }

    fun setOptions(
        context: Context,
        items: ArrayList<CustomAlertDialogItem>,
        onItemClick: (Int, CustomAlertDialogItem) -> Unit
    ) {
        list.visibility = View.VISIBLE
        list.adapter = CustomAlertListAdapter(context, items)
        // The dialog closes before the callback runs. The callback gets the clicked row's index
        // into items, so a click on the first row passes 0 and items[0].
        list.setOnItemClickListener { _, _, i, _ ->
            dismiss()
            val item = items[i]
            onItemClick(i, item)
        }
    }

    /**
     * textColor is a colour resource id, resolved through context.getColor, not a packed ARGB
     * value.
     */
    fun cancelButton(title: String, textColor: Int = R.color.colorPrimary, callback: () -> Unit) {
        cancelButton.visibility = View.VISIBLE
        cancelButton.setTextColor(context.getColor(textColor))
        cancelButton.text = title
        // A click closes the dialog first and then runs the callback. The same order applies to
        // the positive and negative buttons.
        cancelButton.setOnClickListenerWithDebounce {
            dismiss()
            callback.invoke()
        }
    }

    fun positiveButton(title: String, textColor: Int = R.color.colorPrimary, callback: () -> Unit) {
        positiveButton.visibility = View.VISIBLE
        positiveButton.setTextColor(context.getColor(textColor))
        positiveButton.text = title
        positiveButton.setOnClickListenerWithDebounce {
            dismiss()
            callback.invoke()
        }
    }

    fun negativeButton(title: String, textColor: Int = R.color.dynamicRed, callback: () -> Unit) {
        negativeButton.visibility = View.VISIBLE
        negativeButton.setTextColor(context.getColor(textColor))
        negativeButton.text = title
        negativeButton.setOnClickListenerWithDebounce {
            dismiss()
            callback.invoke()
        }
    }

    override fun dismiss() {
        dialog.dismiss()
    }

    override fun show() {
        // The first call creates the dialog from the builder; later calls show that same dialog
        // again.
        if (!::dialog.isInitialized) {
            dialog = builder.create()
            // The background is set only here because the window exists only after create(), and
            // later shows reuse this same window.
            dialog.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
        }
        dialog.show()
    }
}
