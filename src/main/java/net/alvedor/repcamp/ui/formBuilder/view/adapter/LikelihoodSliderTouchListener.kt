/*
 * Reports a likelihood slider's value when the user lifts their finger, then shows and stores the
 * value as a whole-number percentage.
 */
package net.alvedor.repcamp.ui.formBuilder.view.adapter

import com.google.android.material.slider.Slider
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject

class LikelihoodSliderTouchListener(
    private val adapter: FormRowsAdapter,
    private val row: FormRow,
    private val holder: FormRowsAdapter.LikelihoodViewHolder,
) : Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {}

    override fun onStopTrackingTouch(slider: Slider) {
        adapter.listener?.onValueChange(row, slider.value.toDouble(), holder.bindingAdapterPosition)
        holder.input.setText("${slider.value.toInt()}%")
        // toInt truncates, so 72.6 becomes 72 and the label "72%". The listener above got the
        // unrounded 72.6, and it ran before rowValue changed.
        row.rowValue = FormRowValueObject(slider.value.toInt(), "${slider.value.toInt()}%")
    }
}
