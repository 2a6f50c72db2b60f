/*
 * Turns a list of doubles into a one-colour chart data set; the secondary constructor builds the
 * bar entries and the data set, which dataSets then returns.
 */
package net.alvedor.repcamp.api.services

import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class BarChartCustom() {
    var label: String = ""
    var values: ArrayList<Double> = arrayListOf()
    var color: ArrayList<Int> = arrayListOf()
    private var dataEntries = arrayListOf<BarEntry>()
    private lateinit var dataSet: BarDataSet
    val dataSets: BarDataSet
        get() = dataSet

    constructor(label: String, values: ArrayList<Double>, color: Int) : this() {
        this.label = label
        this.values = values
        this.color = arrayListOf(color)
        dataEntries = ArrayList<BarEntry>()
        for (i in 0 until values.count()) {
            // Bars sit at half-integer x positions, so values [3.0, 5.0] become entries (0.5, 3)
            // and (1.5, 5).
            dataEntries.add(BarEntry(i.toDouble().toFloat()+0.5f, values[i].toFloat()))
        }
        dataSet = BarDataSet(dataEntries, label)
        dataSet.setColors(this.color)
    }

}
