// Stand-in for MPAndroidChart (not served by any registry): a plain renderer, only the members the app calls.
// It draws the bars of its data with a value axis, x labels and a legend; no zoom, drag or highlight.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val legend = Legend()
    /**
     * This stub never draws the description, while MPAndroidChart draws its text in a corner of
     * the chart.
     */
    val description = Description()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    /**
     * The right axis is never drawn here, while MPAndroidChart shows it by default.
     */
    val axisRight = YAxis()
    var data: BarData? = null

    /**
     * These flags are read nowhere in the stub, which has no touch handling at all, unlike
     * MPAndroidChart.
     */
    var isScaleXEnabled = true
    var isScaleYEnabled = true
    var isDoubleTapToZoomEnabled = true

    private var phaseY = 1f
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11f * density }

    /**
     * Each of these setters is empty in this stub, while in MPAndroidChart they change how values,
     * the grid background, zoom, drag and the x range behave.
     */
    fun setDrawValueAboveBar(enabled: Boolean) {}
    fun setDrawGridBackground(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}
    fun setDragEnabled(enabled: Boolean) {}
    fun setFitBars(enabled: Boolean) {}

    /** Grows the bars from the axis in [durationMillis]. */
    fun animateY(durationMillis: Int) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            addUpdateListener { phaseY = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = data ?: return
        val entries = data.dataSets.flatMap { it.entries }
        if (entries.isEmpty()) return

        val half = data.barWidth / 2f
        val xMin = xAxis.minimumSet ?: (entries.minOf { it.x } - half)
        val xMax = xAxis.maximumSet ?: (entries.maxOf { it.x } + half)
        val yMin = axisLeft.minimumSet ?: min(0f, entries.minOf { it.y })
        var yMax = axisLeft.maximumSet ?: max(entries.maxOf { it.y }, yMin)
        if (yMax <= yMin) yMax = yMin + 1f

        val textHeight = paint.textSize
        val left = paddingLeft + if (axisLeft.enabled) 48f * density else 4f * density
        val right = width - paddingRight - 8f * density
        val top = paddingTop + textHeight
        val legendHeight = if (legend.enabled) textHeight * 2f else 0f
        val xLabelHeight = if (xAxis.labelRotationAngle != 0f) textHeight * 4f else textHeight * 2f
        val bottom = height - paddingBottom - legendHeight - xLabelHeight
        if (right <= left || bottom <= top) return

        fun px(x: Float) = left + (x - xMin) / (xMax - xMin) * (right - left)
        fun py(y: Float) = bottom - (y - yMin) / (yMax - yMin) * (bottom - top)

        // Value axis: evenly spaced lines and labels
        paint.strokeWidth = density
        val steps = max(axisLeft.labelCount - 1, 1)
        for (i in 0..steps) {
            val value = yMin + (yMax - yMin) * i / steps
            if (axisLeft.drawGridLines) {
                paint.color = Color.LTGRAY
                canvas.drawLine(left, py(value), right, py(value), paint)
            }
            if (axisLeft.enabled) {
                paint.color = axisLeft.textColor
                paint.textAlign = Paint.Align.RIGHT
                val label = axisLeft.valueFormatter?.getAxisLabel(value, axisLeft) ?: "%,.0f".format(value)
                canvas.drawText(label, left - 4f * density, py(value) + textHeight / 3f, paint)
            }
        }

        // Bars
        val zero = py(max(yMin, min(0f, yMax)))
        for (set in data.dataSets) {
            set.entries.forEachIndexed { index, entry ->
                paint.color = set.colorAt(index)
                val height = (zero - py(entry.y)) * phaseY
                canvas.drawRect(px(entry.x - half), zero - height, px(entry.x + half), zero, paint)
            }
        }

        // x labels, one per unit (between the units when centred)
        paint.color = xAxis.textColor
        paint.textAlign = if (xAxis.labelRotationAngle != 0f) Paint.Align.RIGHT else Paint.Align.CENTER
        val offset = if (xAxis.centerAxisLabels) 0.5f else 0f
        var unit = ceil(xMin).toInt()
        while (unit + offset <= xMax) {
            val x = px(unit + offset)
            if (xAxis.drawGridLines) {
                paint.color = Color.LTGRAY
                canvas.drawLine(px(unit.toFloat()), top, px(unit.toFloat()), bottom, paint)
                paint.color = xAxis.textColor
            }
            val label = xAxis.valueFormatter?.getAxisLabel(unit.toFloat(), xAxis) ?: unit.toString()
            canvas.save()
            canvas.rotate(xAxis.labelRotationAngle, x, bottom + textHeight * 1.5f)
            // Labels always sit below the bars, even with the default XAxisPosition.TOP, where
            // MPAndroidChart draws them above.
            canvas.drawText(label, x, bottom + textHeight * 1.5f, paint)
            canvas.restore()
            unit++
        }

        // Legend: a square in the series colour and its label
        if (legend.enabled) {
            paint.textAlign = Paint.Align.LEFT
            val square = textHeight * 0.8f
            val widths = data.dataSets.map { square + 4f * density + paint.measureText(it.label) + 12f * density }
            var x = when (legend.horizontalAlignment) {
                Legend.LegendHorizontalAlignment.CENTER -> (width - widths.sum()) / 2f
                Legend.LegendHorizontalAlignment.RIGHT -> width - paddingRight - widths.sum()
                else -> left
            }
            // The legend is always one row at the bottom, whatever its vertical alignment or
            // orientation, unlike MPAndroidChart, which honours both.
            val y = height - paddingBottom - textHeight * 0.6f
            data.dataSets.forEachIndexed { index, set ->
                paint.color = set.colorAt(0)
                canvas.drawRect(x, y - square, x + square, y, paint)
                paint.color = legend.textColor
                canvas.drawText(set.label, x + square + 4f * density, y, paint)
                x += widths[index]
            }
        }
    }
}
