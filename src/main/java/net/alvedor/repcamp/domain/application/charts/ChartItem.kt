package net.alvedor.repcamp.domain.application.charts

import net.alvedor.repcamp.api.services.BarChartCustom

class ChartItem {
    /** Title */
    var title = ""
        private set
    /** Arreglo de datos en el eje X para gráfica de barras.*/
    var barXAxisLabels = arrayListOf<String>()
        private set
    /** Arreglo de datos de los items de las barras de una gráfica. */
    var barItems = arrayListOf<BarChartCustom>()
        private set
    /** Tipo de gráfica. */
    lateinit var type: ChartItemType
        private set

    constructor()

    constructor(title: String, type: ChartItemType) {
        this.title = title
        this.type = type
    }

    /**
     * Asigna valores para un objeto tipo [ChartItem] tipo bar.
     * */
    fun setBarValues(barXAxisLabels: ArrayList<String>, barItems: ArrayList<BarChartCustom>) {
        // Reading type throws if the no-argument constructor was used and type was never set.
        // Other chart types are ignored without any error.
        if (type == ChartItemType.bar) {
            // Keeps the caller's lists by reference, so later changes to them show up in this
            // item.
            this.barXAxisLabels = barXAxisLabels
            this.barItems = barItems
        }
    }
}
