package net.alvedor.repcamp.ui.accounts.reports

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.application.charts.ChartItem
import net.alvedor.repcamp.domain.company.UserSettings

class AccountReportBarChartAdapter(
    val context: Context,
    val items: ArrayList<ChartItem>
) : RecyclerView.Adapter<AccountReportBarChartAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    // Holds the UI components for each cell

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var chart: BarChart? = null
        var title: TextView? = null

        init {
            // Identify each UI component using its ID
            chart = view.findViewById(R.id.chart_container)
            title = view.findViewById(R.id.chart_title)
        }
    }

    // Builds each cell of the RecyclerView. The list row is passed as a parameter
    // so we can call findViewById to get the component we need.

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflate the row
        val view = inflater.inflate(R.layout.reports_chart_cell, parent, false)
        // Attach the UI components of the cell to the wrapper
        view.tag = MyViewHolder(view)
        return MyViewHolder(view)
    }

    // Fills with data the UI components of each row of the RecyclerView
    // "position" is the index within the items list.
    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val item = items[position]

        // Title
        viewHolder.title?.text = item.title

        // Chart of the cell
        val chart = viewHolder.chart

        // Custom Settings
        chart?.setDrawValueAboveBar(true)

        chart?.setDrawGridBackground(false)
        chart?.setPinchZoom(false)
        chart?.isScaleXEnabled = false
        chart?.isScaleYEnabled = false
        chart?.isDoubleTapToZoomEnabled = false
        chart?.setDragEnabled(false)

        // Legend of the chart
        val legend = chart?.legend

        // Configuration of the legend
        legend?.setEnabled(true)

        chart?.description?.setEnabled(false)

        val xAxis = chart?.xAxis
        // Rotate the labels when there are many of them
        if (item.barXAxisLabels.size > 6) {
            xAxis?.labelRotationAngle = -45f
        } else {
            xAxis?.labelRotationAngle = 0f
        }

        // One label per bar group
        xAxis?.labelCount = item.barXAxisLabels.size
        // With the axis running from 0 to the label count, group i covers [i, i+1].
        xAxis?.axisMaximum = item.barXAxisLabels.size.toFloat()
        xAxis?.setDrawGridLines(true)
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        //Center Labels between axis
        xAxis?.setCenterAxisLabels(true)
        xAxis?.axisMinimum = 0.0f
        xAxis?.valueFormatter = MyAxisFormatter(item.barXAxisLabels)

        xAxis?.textColor = context.getColor(R.color.fontColor)
        // Customize Number Format

        val df = DecimalFormat()
        val symbols: DecimalFormatSymbols = DecimalFormatSymbols.getInstance()
        // first() throws if the separator setting is an empty string, so both settings need at
        // least one character.
        symbols.setGroupingSeparator(UserSettings.groupingSeparator().stringValue.first())
        symbols.setDecimalSeparator(UserSettings.decimalSeparator().stringValue.first())
        df.decimalFormatSymbols = symbols
        df.groupingSize = 3
        // With zero fraction digits and the default half-even rounding, 1234567.5 becomes
        // "1,234,568" when ',' is the grouping separator.
        df.maximumFractionDigits = 0
        df.multiplier = 1
        val numberFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String = df.format(value)
        }

        val rightAxis = chart?.axisRight
        rightAxis?.setEnabled(false)

        val leftAxis = chart?.axisLeft
        leftAxis?.setDrawGridLines(true)
        leftAxis?.axisMinimum = 0f
        leftAxis?.valueFormatter = numberFormatter
        // Forcing exactly 6 labels spaces them evenly, so their values need not be round numbers.
        leftAxis?.setLabelCount(6, true)

        leftAxis?.textColor = context.getColor(R.color.fontColor)

        legend?.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend?.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend?.orientation = Legend.LegendOrientation.HORIZONTAL
        legend?.textColor = context.getColor(R.color.fontColor)

        // Animations
        chart?.animateY(500)

        // data
        val dataSetsList = mutableListOf<IBarDataSet>()
        item.barItems.forEach { dataSetsList.add(it.dataSets) }
        val data = BarData(dataSetsList)

        data.setBarWidth(0.9f); // set custom bar width

        chart?.data = data
        chart?.setFitBars(true)

        val barSpace = 0.06f
        val groupSpace = 0.0f //Abstand zwischen den Hauptblöcken
        // Each bar plus its gap takes 0.2 + 0.06 = 0.26, so this leaves the rest of one x unit as
        // space between groups; with 3 data sets, 1 - 3 * 0.26 = 0.22.
        val endSpace = (1 - data.dataSets.size * 0.26).toFloat()

        if (item.barItems.size  > 1) {
            data.barWidth = 0.2f
            // The first argument of groupBars is the starting x, so groups start at 0; the second
            // is the group space and the third the bar space, so each group is exactly 1 unit wide
            // and lines up with one label.
            data.groupBars(groupSpace, endSpace, barSpace)
        } else {
            // Single data set: no grouping
            data.barWidth = 0.6f
        }

        chart?.invalidate()
    }

    // Return the number of items
    override fun getItemCount(): Int {
        return items.size
    }

    inner class MyAxisFormatter(private val xLabels: ArrayList<String>): ValueFormatter() {

        /**
         * Any index outside the list gets an empty label, so extra axis ticks show nothing.
         */
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            val index = value.toInt()
            return if (index != -1 && index < xLabels.size ) {
                xLabels[index]
            } else {
                ""
            }
        }
    }
}
