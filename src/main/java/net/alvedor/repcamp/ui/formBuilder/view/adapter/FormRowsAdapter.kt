/*
 * Shows a list of FormRow objects in a RecyclerView and reports taps and edits back to the caller.
 * getItemViewType passes each row's type value to onCreateViewHolder, which maps it to one of
 * eight holder classes and uses PlainTextViewHolder for every other value. onBindViewHolder picks
 * the holder's bind method by the holder's class. When the user changes a value, the bind code
 * writes it into row.rowValue and calls the listener's onValueChange with the row, the new value
 * and a position. The adapter and its caller therefore share the data list and its FormRow
 * objects. Each holder is reused for other rows, so several bind methods first clear listeners
 * left by the row they showed before.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.net.Uri
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.doOnTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.Picasso
import java.util.Calendar
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.dayOfTheMonth
import net.alvedor.repcamp.AlvedorKit.hour
import net.alvedor.repcamp.AlvedorKit.minute
import net.alvedor.repcamp.AlvedorKit.month
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.AlvedorKit.toLocale
import net.alvedor.repcamp.AlvedorKit.year
import net.alvedor.repcamp.R
import net.alvedor.repcamp.ui.customViews.nonScrollableList.NonScrollListView
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import net.alvedor.repcamp.utils.extensions.toPixels

/**
 * data is read by position in getItemViewType, onBindViewHolder, onItemClick and getItem. The
 * adapter itself never calls a notify method, so a caller that changes or replaces data must
 * notify the adapter. listener may be null, and every callback goes through a safe call, so with
 * no listener all taps and edits are dropped silently.
 */
class FormRowsAdapter(val context: Context, var data: ArrayList<FormRow>, val listener: OnItemClickListeners? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Taken once from the adapter's context and used by onCreateViewHolder for every row layout.
     */
    private val mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    //region viewholders init
    inner class PlainTextViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This holder serves every row type that onCreateViewHolder does not map to its own
         * layout. Text, number, email, phone, text area, selector, button, date and date-time rows
         * all share this layout. The secondary field is shown only for dateTimePicker rows, and
         * button is the remove button that only date rows use.
         */
        var inputLayout: TextInputLayout
        var input: TextInputEditText
        var secondaryInputLayout: TextInputLayout
        var secondaryInput: TextInputEditText
        var button: ImageButton
        // The watchers of the row last bound here; a recycled holder drops them before it shows
        // another row, or typing or setText would report to that earlier row.
        private var inputWatcher: TextWatcher? = null
        private var secondaryInputWatcher: TextWatcher? = null

        init {
            inputLayout = itemView.findViewById(R.id.input_layout)
            input = itemView.findViewById(R.id.input)
            secondaryInputLayout = itemView.findViewById(R.id.secondary_input_layout)
            secondaryInput = itemView.findViewById(R.id.secondary_input)
            button = itemView.findViewById(R.id.right_bottom_button)
        }

        /**
         * The old watchers are removed before any setText in this call. Otherwise, filling the
         * fields for the new row would report to the row that was shown before.
         */
        fun bind(row: FormRow) {
            inputWatcher?.let { input.removeTextChangedListener(it) }
            secondaryInputWatcher?.let { secondaryInput.removeTextChangedListener(it) }
            // A recycled holder may have last shown a date row, so the remove button and the
            // secondary field start hidden and only the date branches show them again.
            button.visibility = View.GONE
            // date and time are captured by the pickers, the remove button and the two watchers
            // made in this call. Each bind makes a fresh pair, and the watchers read them when the
            // text changes, so the watchers report what a picker stored.
            var date: Date? = null
            var time: Date? = null

            secondaryInputLayout.visibility = View.GONE

            itemView.visibility = View.VISIBLE
            inputLayout.isEnabled = row.isEnabled
            // A required row with the title "Email" gets the hint "Email*".
            inputLayout.hint = if (row.required) "${row.title}*" else row.title
            // Date rows start blank, and their text is filled in the branch below only when the
            // stored value is a Date. Other rows show displayText, or an empty field when rowValue
            // is null.
            if (row.type != FormRowTypes.datePicker && row.type != FormRowTypes.dateTimePicker){
                input.setText(row.rowValue?.displayText ?: "")
            } else {
                input.setText("")
                secondaryInput.setText("")
            }
            inputLayout.helperText = row.footerInfo
            input.tag = row.tag
            // A row's maxLength caps what can be typed, with a counter under the field.
            input.filters = row.maxLength?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it)) } ?: arrayOf()
            // For example, maxLength 40 gives a length filter and a "0/40" counter. A null
            // maxLength sets an empty filter array and turns the counter off, which removes the
            // limit that a recycled holder kept from its previous row.
            inputLayout.isCounterEnabled = row.maxLength != null
            row.maxLength?.let { inputLayout.counterMaxLength = it }
            secondaryInputLayout.isEnabled = row.isEnabled
            // Each branch sets the input type and the extra look its row type needs. The else
            // branch only sets plain text input.
            when (row.type) {
                FormRowTypes.dateTimePicker -> {
                    secondaryInputLayout.visibility = View.VISIBLE
                    // The later assignment to TYPE_NULL is the one that stays. Together with
                    // isFocusable set to false, a tap runs the click listener and opens the date
                    // dialog instead of a keyboard.
                    input.inputType = InputType.TYPE_DATETIME_VARIATION_DATE
                    input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0)
                    input.isFocusable = false
                    input.isClickable = true
                    input.isLongClickable = false
                    input.inputType = InputType.TYPE_NULL
                    input.gravity = Gravity.START or Gravity.CENTER_VERTICAL

                    secondaryInput.inputType = InputType.TYPE_DATETIME_VARIATION_DATE
                    secondaryInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.clock_icon, 0)
                    secondaryInput.isFocusable = false
                    secondaryInput.isClickable = true
                    secondaryInput.isLongClickable = false
                    secondaryInput.inputType = InputType.TYPE_NULL
                    secondaryInput.gravity = Gravity.START or Gravity.CENTER_VERTICAL

                    // With no stored Date, both pickers open at the current day and time from
                    // Calendar, whose month is zero-based as DatePickerDialog expects. With a
                    // stored Date, they open at that value after toLocale.
                    val calendar = Calendar.getInstance()
                    val rawDate = row.rowValue?.value as? Date
                    val localDate = rawDate?.toLocale()

                    val year = if (localDate != null) localDate.year() else calendar.get(Calendar.YEAR)
                    val month = if (localDate != null) localDate.month() else calendar.get(Calendar.MONTH)
                    val day = if (localDate != null) localDate.dayOfTheMonth() else calendar.get(Calendar.DAY_OF_MONTH)

                    val hour = if (localDate != null) localDate.hour() else calendar.get(Calendar.HOUR_OF_DAY)
                    val minute = if (localDate != null) localDate.minute() else calendar.get(Calendar.MINUTE)

                    // Text is filled only when the stored value is a Date. date and time both
                    // start as the stored day and time; each picker then changes its own part
                    // and keeps the other's.
                    if (row.rowValue?.value is Date) {
                        // The date parts go through getDateAsUTC and are parsed back with
                        // datePickerFormat. The result is shown as humanReadableDate in the local
                        // zone.
                        date = GeneralUtils.getDateAsUTC(year, month, day, hour, minute).stringToDate(DateFormat.datePickerFormat.format)
                        input.setText(date?.dateToString(DateFormat.humanReadableDate.format, TimeZoneType.local))

                        time = date
                        secondaryInput.setText(time?.dateToString(DateFormat.time.format, TimeZoneType.local))
                    }

                    // The dialog opens at the year, month and day worked out during bind. Its
                    // callback rebuilds date from the picked day plus the hour and minute of time,
                    // so a picked time is kept. The setText call then fires the input watcher,
                    // which reports date.
                    input.setOnClickListenerWithDebounce {
                        DatePickerDialog(context,
                                R.style.DatePickerDialogStyle,
                                { _, year, month, dayOfMonth ->
                                    date = GeneralUtils.getDateAsUTC(year, month, dayOfMonth, time?.hour(), time?.minute()).stringToDate(DateFormat.datePickerFormat.format)
                                    input.setText(date?.dateToString(DateFormat.humanReadableDate.format, TimeZoneType.local))
                                },
                                year, month, day).show()
                    }
                    // The callback combines date's day with the picked hour and minute, in a
                    // 24-hour dialog. If no date is set yet, getDateAsUTC gets nulls for the day
                    // parts. The setText call fires the secondary watcher, which reports time.
                    secondaryInput.setOnClickListenerWithDebounce {
                        TimePickerDialog(context, R.style.DatePickerDialogStyle,
                                { _, hour, minute ->
                                    time = GeneralUtils.getDateAsUTC(date?.year(), date?.month(), date?.dayOfTheMonth(), hour, minute).stringToDate(DateFormat.datePickerFormat.format)
                                    secondaryInput.setText(time?.dateToString(DateFormat.time.format, TimeZoneType.local))
                                }, hour, minute, true).show()
                    }

                    // The remove button shows only while the row's shouldShowRemoveButton flag is
                    // set. Pressing it clears that flag, so a rebind keeps the button hidden.
                    if (row.shouldShowRemoveButton) button.visibility = View.VISIBLE else button.visibility = View.GONE
                    // The order matters here. First, the current date is stored and reported
                    // through onValueChange with layoutPosition. Then date and time are cleared,
                    // and only after that are the texts emptied. Both watchers therefore fire with
                    // null, leaving rowValue holding a null value and an empty displayText.
                    button.setOnClickListenerWithDebounce {
                        row.rowValue = FormRowValueObject(date?.toLocale(), "")
                        row.rowValue?.let { this@FormRowsAdapter.listener?.onValueChange(row, it.value, this.layoutPosition) }
                        row.shouldShowRemoveButton = false
                        date = null
                        time = null
                        input.setText("")
                        secondaryInput.setText("")
                        button.visibility = View.GONE
                    }
                }
                // This branch follows the date-time branch without a time part, so getDateAsUTC
                // gets only the year, month and day.
                FormRowTypes.datePicker -> {
                    input.inputType = InputType.TYPE_DATETIME_VARIATION_DATE
                    input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_icon, 0)
                    input.isFocusable = false
                    input.isClickable = true
                    input.isLongClickable = false
                    input.inputType = InputType.TYPE_NULL
                    input.gravity = Gravity.START or Gravity.CENTER_VERTICAL

                    val calendar = Calendar.getInstance()
                    val rawDate = row.rowValue?.value as? Date
                    val localDate = rawDate?.toLocale()

                    val year = if (localDate != null) localDate.year() else calendar.get(Calendar.YEAR)
                    val month = if (localDate != null) localDate.month() else calendar.get(Calendar.MONTH)
                    val day = if (localDate != null) localDate.dayOfTheMonth() else calendar.get(Calendar.DAY_OF_MONTH)

                    if (row.rowValue?.value is Date) {
                        date = GeneralUtils.getDateAsUTC(year, month, day).stringToDate(DateFormat.datePickerFormat.format)
                        input.setText(date?.dateToString(DateFormat.humanReadableDate.format, TimeZoneType.local))
                    }
                    // The dialog opens at the stored day, or at today when none is stored. A pick
                    // replaces date and sets the text, which fires the watcher.
                    input.setOnClickListener {
                        DatePickerDialog(context,
                                R.style.DatePickerDialogStyle,
                                { _, year, month, dayOfMonth ->
                                    date = GeneralUtils.getDateAsUTC(year, month, dayOfMonth).stringToDate(DateFormat.datePickerFormat.format)
                                    input.setText(date?.dateToString(DateFormat.humanReadableDate.format, TimeZoneType.local))
                                }, year, month, day).show()
                    }

                    if (row.shouldShowRemoveButton) button.visibility = View.VISIBLE else button.visibility = View.GONE
                    // This first reports the current date, then clears it. The setText("") call
                    // then makes the watcher report null.
                    button.setOnClickListenerWithDebounce {
                        row.rowValue = FormRowValueObject(date?.toLocale(), "")
                        row.rowValue?.let { this@FormRowsAdapter.listener?.onValueChange(row, it.value, this.layoutPosition) }
                        row.shouldShowRemoveButton = false
                        date = null
                        input.setText("")
                        button.visibility = View.GONE
                    }
                }
                FormRowTypes.plainText -> {
                    input.inputType = InputType.TYPE_CLASS_TEXT
                    // The icon is set only when the row gives one. Without one, whatever drawables
                    // the view already has are left in place.
                    row.rightIcon?.let { input.setCompoundDrawablesWithIntrinsicBounds(0, 0, it, 0) }
                }
                FormRowTypes.email -> {
                    input.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                }
                FormRowTypes.phone -> {
                    input.inputType = InputType.TYPE_CLASS_PHONE
                }
                FormRowTypes.number -> {
                    input.inputType = InputType.TYPE_CLASS_NUMBER
                }
                FormRowTypes.numberWithDecimal -> {
                    input.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
                }
                // The height comes from row.textAreaHeight passed through toPixels, with padding
                // of 15 on the sides and 10 on top and bottom. Top gravity and isSingleLine false
                // let the text wrap from the top. The layout params are changed in place and take
                // effect at the next layout pass.
                FormRowTypes.textArea -> {
                    input.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    input.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    input.layoutParams.height = toPixels(row.textAreaHeight, context)
                    input.setPaddingRelative(toPixels(15, context), toPixels(10, context), toPixels(15, context), toPixels(10, context))
                    input.gravity = Gravity.TOP
                    input.isSingleLine = false
                }
                // The field only shows a value. It cannot take focus and shows no cursor, and a
                // tap is passed to listener.onItemClick with layoutPosition so the caller can
                // choose a value. The arrow appears only on enabled rows.
                FormRowTypes.customSelector -> {
                    input.inputType = InputType.TYPE_CLASS_TEXT
                    if (row.isEnabled) input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_vector_icon, 0)
                    input.isLongClickable = false
                    input.isClickable = true
                    input.isCursorVisible = false
                    input.isFocusable = false
                    input.setOnClickListenerWithDebounce { listener?.onItemClick(row, this.layoutPosition) }
                }
                // The text field is used as a button. The hint is cleared, the title becomes the
                // text, and the text color is row.buttonColor, or colorPrimary when that is null.
                // A tap goes to onItemClick.
                FormRowTypes.button -> {
                    input.inputType = InputType.TYPE_CLASS_TEXT
                    input.isLongClickable = false
                    input.isFocusable = false
                    input.isClickable = true
                    input.isCursorVisible = false
                    input.gravity = Gravity.CENTER
                    inputLayout.hint = ""
                    input.setText(row.title)
                    input.setTextColor(context.getColor(row.buttonColor ?: R.color.colorPrimary))
                    input.setOnClickListenerWithDebounce { listener?.onItemClick(row, this.layoutPosition) }
                }
                else -> input.inputType = InputType.TYPE_CLASS_TEXT
            }
            // The watchers are attached after the fields are filled, so showing a row reports
            // nothing. For date rows the reported value is the captured date, not the text.
            // Pickers and the remove button assign date before calling setText, so this watcher
            // sees the new value.
            inputWatcher = input.doOnTextChanged { text, _, _, _ ->
                // Date rows report the picked date, the rest report the typed text
                val newValue: Any? = if (row.type == FormRowTypes.datePicker || row.type == FormRowTypes.dateTimePicker) date else text?.toString()
                // The typed text is kept as displayText, so a rebind shows it again. For date
                // rows, displayText is the human-readable date text.
                row.rowValue = FormRowValueObject(newValue, text?.toString() ?: "")
                // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                // not bound to an item.
                listener?.onValueChange(row, newValue, bindingAdapterPosition)
            }
            // Edits to the time field report the picked day with the picked time, or the date
            // when no time has been picked yet.
            secondaryInputWatcher = secondaryInput.doOnTextChanged { _, _, _, _ ->
                row.rowValue = FormRowValueObject(time ?: date, input.text?.toString() ?: "")
                listener?.onValueChange(row, time ?: date, bindingAdapterPosition)
            }
        }
    }

    /**
     * The row is not edited in place. Taps on the field go to onItemClick, taps on the whole item
     * go through the adapter's onItemClick, and the remove button goes to onRemoveMultiRowClick.
     */
    inner class MultiRowViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var inputLayout: TextInputLayout
        var input: TextInputEditText
        var removeRow: ImageButton

        init {
            inputLayout = itemView.findViewById(R.id.input_layout)
            input = itemView.findViewById(R.id.input)
            removeRow = itemView.findViewById(R.id.remove_row_btt)
            itemView.setOnClickListener(this)
        }

        fun bind(row: FormRow) {
            inputLayout.isEnabled = row.isEnabled
            inputLayout.hint = if (row.required) "${row.title}*" else row.title
            input.setText(row.rowValue?.displayText ?: "")
            inputLayout.helperText = row.footerInfo
            input.tag = row.tag
            input.inputType = InputType.TYPE_CLASS_TEXT
            input.isLongClickable = false
            input.isClickable = true
            input.isCursorVisible = false
            input.isFocusable = false
            if (row.isEnabled) input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_vector_icon, 0)
            // Enabled at position 0 with an empty or null value gives true. Enabled at any other
            // position gives false. Disabled always gives true. For example, an enabled third row
            // gets the remove button and a left padding of 50, while an empty first row gets
            // neither.
            val showAdd = if (row.isEnabled) {
                if (this.absoluteAdapterPosition == 0) {
                    row.rowValue?.displayText?.length == 0 || row.rowValue == null
                } else false
            } else true
            val paddingSize = toPixels(17, context)
            // The left padding is 17 when showAdd is true and 50 otherwise. All other sides are
            // 17.
            input.setPadding(if (showAdd) paddingSize else toPixels(50, context), paddingSize, paddingSize, paddingSize)
            if (showAdd) {
                removeRow.visibility = View.GONE
            } else {
                removeRow.visibility = View.VISIBLE
                // This listener is attached only while the button is visible. It reports the
                // position at the moment of the click.
                removeRow.setOnClickListenerWithDebounce {
                    listener?.onRemoveMultiRowClick(row, this.bindingAdapterPosition)
                }
            }
            input.setOnClickListenerWithDebounce { listener?.onItemClick(row, this.bindingAdapterPosition) }
        }

        /**
         * Goes through the adapter, which looks the row up in data by position.
         */
        override fun onClick(view: View) {
            this@FormRowsAdapter.onItemClick(this.bindingAdapterPosition)
        }
    }

    /**
     * The spinner is a dropdown that cannot take focus. Its options are the displayText values of
     * row.spinnerArray.
     */
    inner class SpinnerViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var inputLayout: TextInputLayout
        var spinner: MaterialAutoCompleteTextView

        init {
            inputLayout = itemView.findViewById(R.id.input_layout)
            spinner = itemView.findViewById(R.id.spinner)
        }

        fun bind(row: FormRow) {
            spinner.isEnabled = row.isEnabled
            inputLayout.isEnabled = row.isEnabled
            inputLayout.hint = if (row.required) "${row.title}*" else row.title
            spinner.isFocusable = false
            // A new ArrayAdapter is built on every bind from the current option list, so options
            // changed in the row appear on the next bind.
            val adapter = ArrayAdapter(context, R.layout.spinner_item, row.spinnerArray.map { it.displayText })
            spinner.setAdapter(adapter)

            // The current value is matched by equality against the option values. With no match
            // the text is cleared. Passing false to setText keeps the dropdown from
            // filtering its options.
            spinner.setText(row.spinnerArray.firstOrNull { it.value == row.rowValue?.value }?.displayText ?: "", false)

            // The listener gets the whole chosen FormRowValueObject, not just its value. It is
            // called before rowValue is updated, so inside onValueChange the row still holds the
            // previous choice.
            spinner.setOnItemClickListener { _, _, position, _ ->
                listener?.onValueChange(row, if (position >= 0) row.spinnerArray[position] else null, bindingAdapterPosition)
                if (position >= 0) row.rowValue = FormRowValueObject(row.spinnerArray[position].value, row.spinnerArray[position].displayText)
            }
        }
    }

    /**
     * The value is a Double percentage shown both on a slider and as text. It is saved only when
     * the user lifts the thumb.
     */
    inner class LikelihoodViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var inputLayout: TextInputLayout
        var input: TextInputEditText
        private var percentageBar: Slider

        init {
            inputLayout = itemView.findViewById(R.id.input_layout)
            input = itemView.findViewById(R.id.input)
            percentageBar = itemView.findViewById(R.id.percentage_bar)
        }
        fun bind(row: FormRow) {
            inputLayout.hint = if (row.required) "${row.title}*" else row.title

            // With no value stored, the text reads "0%".
            input.setText(row.rowValue?.displayText ?: "0%")
            // This let has no safe call, so a null value reaches the block and sets the slider to
            // 0. Only a Double moves the slider.
            row.rowValue?.value.let {
                if (it is Double) percentageBar.value = it.toFloat()
                else percentageBar.value = 0F
            }
            // A recycled holder would otherwise keep the previous row's touch listener and report
            // to that row too.
            percentageBar.clearOnSliderTouchListeners()
            percentageBar.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {
                }

                // A release at 72.6 sets the text to "72%", because toInt truncates, and stores
                // 72.6 as the value. Here rowValue is updated before the listener is called.
                override fun onStopTrackingTouch(slider: Slider) {
                    val percentage = slider.value.toDouble()
                    input.setText("${slider.value.toInt()}%")
                    row.rowValue = FormRowValueObject(percentage, input.text.toString())
                    listener?.onValueChange(row, percentage, bindingAdapterPosition)
                }
            })
        }
    }

    /**
     * The title is shown in a text field, and a tap on the whole item goes through the adapter's
     * onItemClick.
     */
    inner class SwitchViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextInputEditText
        var switch: MaterialSwitch

        init {
            title = itemView.findViewById(R.id.title)
            switch = itemView.findViewById(R.id.switch_row)
            itemView.setOnClickListener(this)
        }

        fun bind(row: FormRow) {
            title.setText(if (row.required) {
                "${row.title}*"
            } else {
                row.title
            })
            // The listener of the row bound before goes first, so showing this row's value does not
            // report it to that row. Anything other than a stored Boolean shows as off.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = (row.rowValue?.value as? Boolean) ?: false
            switch.isEnabled = row.isEnabled
            // The listener is called before rowValue is updated, so it still sees the old Boolean
            // in the row.
            switch.setOnCheckedChangeListener { _, isOn ->
                listener?.onValueChange(row, isOn, bindingAdapterPosition)
                row.rowValue = FormRowValueObject(isOn, "")
            }
        }

        override fun onClick(view: View) {
            this@FormRowsAdapter.onItemClick(this.bindingAdapterPosition)
        }
    }

    /**
     * Each bind first shows the camera vector icon with 25 of padding, so a row without a Uri
     * never shows the image of a recycled row.
     */
    inner class ProfileImageViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.image)
        }

        fun bind(row: FormRow) {
            val iconPadding = toPixels(25, context)
            imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.camera_vector_icon))

            // Only a Uri value loads an image. Any other value, or null, leaves the icon.
            val imageUri: Uri? = row.rowValue?.value as? Uri

            if (imageUri != null) {
                // With no padding, centerCrop and fit scale the loaded image to fill the view
                // exactly.
                imageView.setPadding(0, 0, 0, 0)

                val placeholder = R.drawable.camera_icon
                val error = R.drawable.camera_icon
                Picasso.with(context)
                        .load(imageUri)
                        .placeholder(placeholder)
                        .error(error)
                        .centerCrop()
                        .fit()
                        .into(imageView)
            }

            // The caller handles the tap, using the position at click time.
            imageView.setOnClickListenerWithDebounce { listener?.onItemClick(row, bindingAdapterPosition) }
        }
    }

    /**
     * This holder matches ProfileImageViewHolder except for the 20 of padding, the camera_add_icon
     * placeholder and reporting with layoutPosition.
     */
    inner class BusinessCardImageViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.image)
        }

        fun bind(row: FormRow) {
            val iconPadding = toPixels(20, context)
            imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.camera_vector_icon))

            val imageUri: Uri? = row.rowValue?.value as? Uri

            if (imageUri != null) {
                imageView.setPadding(0, 0, 0, 0)

                val placeholder = R.drawable.camera_add_icon
                val error = R.drawable.camera_add_icon
                Picasso.with(context)
                        .load(imageUri)
                        .placeholder(placeholder)
                        .error(error)
                        .centerCrop()
                        .fit()
                        .into(imageView)
            }

            imageView.setOnClickListenerWithDebounce { listener?.onItemClick(row, this.layoutPosition) }

        }
    }

    /**
     * Every option's value must be a CheckListItem. The casts in this holder and in its list
     * adapter throw ClassCastException on anything else.
     */
    inner class CheckBoxListViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var list: NonScrollListView

        init {
            list = itemView.findViewById(R.id.selectors)
        }

        fun bind(row: FormRow) {

            // The inner adapter receives the row's own spinnerArray list, so toggles made through
            // it change the same items the row holds.
            list.adapter = CheckBoxCellAdapter(context, row.spinnerArray)

            // A tap flips checked on the shared item and sets the tapped cell's checkbox directly,
            // without notifying the list adapter. A singleCheckBox row reports only the tapped
            // item. Other rows report a list of every item, checked or not.
            list.setOnItemClickListener { _, view, position, _ ->
                (row.spinnerArray[position].value as CheckListItem).checked = !(row.spinnerArray[position].value as CheckListItem).checked
                view.findViewById<MaterialCheckBox>(R.id.check).isChecked = (row.spinnerArray[position].value as CheckListItem).checked
                if (row.singleCheckBox) listener?.onValueChange(row, row.spinnerArray[position].value as CheckListItem, bindingAdapterPosition)
                else listener?.onValueChange(row, row.spinnerArray.map { it.value as CheckListItem }, bindingAdapterPosition)

            }
        }

        /**
         * The list adapter uses the usual convertView reuse, where a new cell stores its
         * ViewHolder in the view tag and a reused cell reads it back.
         */
        inner class CheckBoxCellAdapter(val context: Context, val items: ArrayList<FormRowValueObject>) : BaseAdapter() {
            private inner class ViewHolder internal constructor(row: View?) { var check: MaterialCheckBox? = row?.findViewById(R.id.check) }

            override fun getItem(position: Int): Any { return items[position] }
            override fun getItemId(position: Int): Long { return position.toLong() }
            override fun getCount(): Int { return items.size }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view: View
                val viewHolder: ViewHolder
                if (convertView == null) {
                    @SuppressLint("ViewHolder") val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // Inflating with a null parent means the layout parameters of the cell's root
                    // element are not applied.
                    view = inflater.inflate(R.layout.form_builder_list_check_cell, null)
                    viewHolder = ViewHolder(view)
                    view.tag = viewHolder
                } else {
                    view = convertView
                    viewHolder = view.tag as ViewHolder
                }

                viewHolder.check?.text = items[position].displayText
                // The checkbox state is read from the item each time, so reused cells show the
                // checked state of the item at their position.
                viewHolder.check?.isChecked = (items[position].value as CheckListItem).checked
                return view
            }
        }
    }
    //endregion

    //region abstract methods
    override fun getItemViewType(position: Int): Int {
        // The type's int value doubles as the view type, and onCreateViewHolder compares against
        // the same values.
        return data[position].type.value
    }

    /**
     * The spinner, switch, percentage bar, profile image, business card, checkbox list and
     * multi-row types each get their own layout. Any other value gets the plain text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            FormRowTypes.spinner.value -> {
                val v = mInflater.inflate(R.layout.form_builder_spinner_row, parent, false)
                viewHolder = SpinnerViewHolder(v)
            }
            FormRowTypes.switch.value -> {
                val v = mInflater.inflate(R.layout.form_builder_switch_row, parent, false)
                viewHolder = SwitchViewHolder(v)
            }
            FormRowTypes.percentatgeBar.value -> {
                val v = mInflater.inflate(R.layout.form_builder_likelihood_row, parent, false)
                viewHolder = LikelihoodViewHolder(v)
            }
            FormRowTypes.profileImage.value -> {
                val v = mInflater.inflate(R.layout.form_builder_profile_photo_row, parent, false)
                viewHolder = ProfileImageViewHolder(v)
            }
            FormRowTypes.businessCardImage.value -> {
                val v = mInflater.inflate(R.layout.form_builder_bussiness_card_row, parent, false)
                viewHolder = BusinessCardImageViewHolder(v)
            }
            FormRowTypes.checkBoxList.value -> {
                val v = mInflater.inflate(R.layout.form_builder_list_check_selector, parent, false)
                viewHolder = CheckBoxListViewHolder(v)
            }
            FormRowTypes.multiRow.value -> {
                val v = mInflater.inflate(R.layout.form_builder_multi_selector_row, parent, false)
                viewHolder = MultiRowViewHolder(v)
            }
            else -> {
                val v = mInflater.inflate(R.layout.form_builder_plain_text_row, parent, false)
                viewHolder = PlainTextViewHolder(v)
            }
        }
        return viewHolder
    }

    /**
     * The holder's class decides which bind runs. It matches the layout chosen for that row's view
     * type.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val rowItem = data[position]

        when (viewHolder) {
            is PlainTextViewHolder -> viewHolder.bind(rowItem)
            is SwitchViewHolder -> viewHolder.bind(rowItem)
            is LikelihoodViewHolder -> viewHolder.bind(rowItem)
            is SpinnerViewHolder -> viewHolder.bind(rowItem)
            is ProfileImageViewHolder -> viewHolder.bind(rowItem)
            is CheckBoxListViewHolder -> viewHolder.bind(rowItem)
            is MultiRowViewHolder -> viewHolder.bind(rowItem)
            is BusinessCardImageViewHolder -> viewHolder.bind(rowItem)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The holders' item click handlers call this with bindingAdapterPosition. The position must
     * lie within data, or the lookup throws.
     */
    fun onItemClick(position: Int) {
        listener?.onItemClick(data[position], position)
    }
    //endregion

    fun getItem(id: Int):Any{ return data[id] }

    /**
     * The type of newValue depends on the row. Text rows send a String, date rows a Date or null,
     * switches a Boolean and percentage bars a Double. Spinners send the chosen
     * FormRowValueObject. Checkbox lists send either one CheckListItem or a list of all of them.
     */
    interface OnItemClickListeners {
        fun onItemClick(row: FormRow, rowPosition: Int)
        /**
         * Every caller stores rowValue itself, either before or after this call depending on the
         * holder, so the listener need not write the value back.
         */
        fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int)
        /**
         * This is sent only from multi-row rows that show the remove button.
         */
        fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int)
    }
}
