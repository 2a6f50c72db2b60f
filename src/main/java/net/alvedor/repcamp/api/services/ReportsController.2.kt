package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.db.repositories.ReportsRepository
import net.alvedor.repcamp.domain.application.charts.ChartItem
import net.alvedor.repcamp.domain.application.charts.ChartItemType
import net.alvedor.repcamp.domain.company.Quarter
import net.alvedor.repcamp.domain.company.ReportType
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

// Builds chart items for the reports: getReportAsChart maps each report type to a ChartItem
// with its bar values.
object ReportsController {

    // Month names of each quarter
    private lateinit var months1Q: ArrayList<String>
    private lateinit var months2Q: ArrayList<String>
    private lateinit var months3Q: ArrayList<String>
    private lateinit var months4Q: ArrayList<String>

    // Full months
    private lateinit var months: ArrayList<String>

    /**
     * Quarter and month report types read the lateinit month lists, so those lists must be
     * assigned before such a type is requested; reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException. The two order-count types and the fallback return do
     * not touch them.
     */
    fun getReportAsChart(type: ReportType, accountGUID: String?, years: ArrayList<String>): ChartItem {
        // Every branch returns its own item, so this when is used as a statement, and the code
        // after it runs only for a type that matches no branch.
        when(type) {
            // These two types return a titled bar item with no bar values set, and neither one
            // reads years.
            ReportType.numberOfOrdersPerMonth -> return ChartItem(AppDelegate.res.getString(R.string.num_orders_per_month), ChartItemType.bar)
            ReportType.itemsQuantityPerMonth -> return ChartItem(AppDelegate.res.getString(R.string.num_orders_per_month), ChartItemType.bar)
            ReportType.amountOrders1stQuarterCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_first_quarter), ChartItemType.bar)
                // Current-year types read only years[0], so years must hold at least one entry or
                // an IndexOutOfBoundsException is thrown. The query gets a one-element list, so
                // the series covers that single year.
                item.setBarValues(months1Q, arrayListOf(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.first.value)} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.first, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            ReportType.amountOrders2ndQuarterCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_second_quarter), ChartItemType.bar)
                item.setBarValues(months2Q, arrayListOf(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.second.value)} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.second, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            ReportType.amountOrders3rdQuarterCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_third_quarter), ChartItemType.bar)
                item.setBarValues(months3Q, arrayListOf(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.third.value)} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.third, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            ReportType.amountOrders4thQuarterCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_fourth_quarter), ChartItemType.bar)
                item.setBarValues(months4Q, arrayListOf(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.fourth.value)} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.fourth, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            ReportType.amountOrdersPerMonthCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_per_month), ChartItemType.bar)
                // The x axis is the full month list here, where quarter types use the three-month
                // list of their quarter.
                item.setBarValues(months, arrayListOf(BarChartCustom(years[0], ReportsRepository.numberOfValuesPerMonthAndYear(ReportsRepoColumnName.amount, arrayListOf(years[0]), accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            // Comparison types read years[0] and years[1], so years needs at least two entries.
            // The first year is drawn in colorPrimary and the second in dynamicOrange, in that
            // order.
            ReportType.amountOrders1stQuarter2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_first_quarter), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                // If the name lookup returns null, the raw Quarter value is used in the label. The
                // label reads "<quarter name> - <year>", and each bar's year comes from its own
                // index in years.
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.first.value) ?: Quarter.first.value} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.first, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.first.value) ?: Quarter.first.value} - ${years[1]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[1]), Quarter.first, accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                // Both series share the first quarter's month labels, so their values line up
                // month by month for the two years.
                item.setBarValues(months1Q, bars)
                return item
            }
            ReportType.amountOrders2ndQuarter2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_second_quarter), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.second.value) ?: Quarter.second.value} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.second, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.second.value) ?: Quarter.second.value} - ${years[1]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[1]), Quarter.second, accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                item.setBarValues(months2Q, bars)
                return item
            }
            ReportType.amountOrders3rdQuarter2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_third_quarter), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.third.value) ?: Quarter.third.value} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.third, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.third.value) ?: Quarter.third.value} - ${years[1]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[1]), Quarter.third, accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                item.setBarValues(months3Q, bars)
                return item
            }
            ReportType.amountOrders4thQuarter2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_fourth_quarter), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.fourth.value) ?: Quarter.fourth.value} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.fourth, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.fourth.value) ?: Quarter.fourth.value} - ${years[1]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[1]), Quarter.fourth, accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                item.setBarValues(months4Q, bars)
                return item
            }
            ReportType.amountOrdersPerMonth2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_per_month), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                // Per-month comparison bars are labelled with the bare year string and carry no
                // quarter prefix.
                bars.add(BarChartCustom(years[0], ReportsRepository.numberOfValuesPerMonthAndYear(ReportsRepoColumnName.amount, arrayListOf(years[0]), accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                bars.add(BarChartCustom(years[1], ReportsRepository.numberOfValuesPerMonthAndYear(ReportsRepoColumnName.amount, arrayListOf(years[1]), accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                item.setBarValues(months, bars)
                return item
            }
        }
        // This point is reached only if type matches no branch, and then an empty ChartItem with
        // no title and no bars is returned.
        return ChartItem()
    }
}
