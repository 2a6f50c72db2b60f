/*
 * Builds the data behind the reports screens: bar-chart items whose monthly or quarterly sums come
 * from ReportsRepository or KRSaleStatisticsRepository, the lists of customer report pages and
 * permission-filtered general reports, ABC product rows grouped by code, and a printable HTML
 * activity report. generateReportHTML drives the HTML path. It widens the date range to whole
 * days, writes a header, then calls one private section builder for each flag set in
 * ReportHTMLContent. Each builder queries its repository and returns either a table or a "no data"
 * line. saveAndShowPdf hands a WebView to WebViewToPdf and keeps a loading dialog up meanwhile.
 * The only shared state is the month-label lists, resolved from AppDelegate.res once when the
 * object is first used and returned by reference from the getters.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.application.reports.ReportItem
import net.alvedor.repcamp.domain.company.ReportPage
import net.alvedor.repcamp.domain.company.ReportPageType
import net.alvedor.repcamp.domain.company.ReportType
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.db.repositories.ReportsRepository
import net.alvedor.repcamp.domain.application.charts.ChartItem
import net.alvedor.repcamp.domain.application.charts.ChartItemType
import net.alvedor.repcamp.domain.company.Quarter
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName
import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.webkit.WebView
import net.alvedor.repcamp.db.repositories.alvedor.KRSaleStatisticsRepository
import net.alvedor.repcamp.domain.company.Pollinico
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.webViewToPdf.WebViewToPdf
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.ArrayList
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.application.reports.GeneralReport
import net.alvedor.repcamp.domain.application.reports.GeneralReportType
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.TaskType
import okhttp3.internal.toHexString
import android.text.TextUtils
import net.alvedor.repcamp.db.repositories.LeadRepository
import net.alvedor.repcamp.db.repositories.OpportunityRepository
import net.alvedor.repcamp.domain.company.Lead
import net.alvedor.repcamp.domain.company.LeadDefaultStatus
import net.alvedor.repcamp.domain.company.OpportunityDefaultStatus
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.db.repositories.TaskRepository
import net.alvedor.repcamp.domain.company.AuditLogArea
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.db.repositories.alvedor.KRPaymentsCollectedRepository
import net.alvedor.repcamp.domain.company.KRPaymentsCollected
import net.alvedor.repcamp.domain.company.KRPaymentsCollectedReport
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.OrderTotalRepository
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.AppDelegate.Companion.res
import net.alvedor.repcamp.db.repositories.AccountRepository
import net.alvedor.repcamp.db.repositories.ContactRepository

// Month name lists built from string resources, the list of customer report pages,
// and a report-items lookup.
object ReportsController {

    /**
     * Built once, when the object is first accessed, so the labels stay in the language the
     * resources had at that moment and a later locale change is not picked up while the process
     * lives. These three names are the category labels that both chart builders pass to
     * setBarValues for first-quarter charts.
     */
    private val months1Q = arrayListOf(
        AppDelegate.res.getString(R.string.January),
        AppDelegate.res.getString(R.string.February),
        AppDelegate.res.getString(R.string.March))

    /**
     * Second-quarter category labels, used the same way as months1Q by the second-quarter branches
     * of both chart builders.
     */
    private val months2Q = arrayListOf(
        AppDelegate.res.getString(R.string.April),
        AppDelegate.res.getString(R.string.May),
        AppDelegate.res.getString(R.string.June)
    )

    /**
     * Third-quarter category labels for the third-quarter chart branches; resolved at object
     * initialisation like the other lists.
     */
    private val months3Q = arrayListOf(
        AppDelegate.res.getString(R.string.July),
        AppDelegate.res.getString(R.string.August),
        AppDelegate.res.getString(R.string.September)
    )

    /**
     * Fourth-quarter category labels for the fourth-quarter chart branches; the resource names are
     * used as they stand.
     */
    private val months4Q = arrayListOf(
        AppDelegate.res.getString(R.string.October),
        AppDelegate.res.getString(R.string.November),
        AppDelegate.res.getString(R.string.Desember)
    )

    /**
     * Twelve full month names, January first, used as the categories of the whole-year charts
     * (amountOrdersPerMonthCurrentYear and the per-month two-year comparisons).
     */
    private val months = arrayListOf(
        AppDelegate.res.getString(R.string.January),
        AppDelegate.res.getString(R.string.February),
        AppDelegate.res.getString(R.string.March),
        AppDelegate.res.getString(R.string.April),
        AppDelegate.res.getString(R.string.May),
        AppDelegate.res.getString(R.string.June),
        AppDelegate.res.getString(R.string.July),
        AppDelegate.res.getString(R.string.August),
        AppDelegate.res.getString(R.string.September),
        AppDelegate.res.getString(R.string.October),
        AppDelegate.res.getString(R.string.November),
        AppDelegate.res.getString(R.string.Desember)
    )

    /**
     * Three-letter month labels. Inside this object only getMonthsShort reads them; no chart built
     * here uses them.
     */
    private val monthsShort = arrayListOf(
        AppDelegate.res.getString(R.string.Jan),
        AppDelegate.res.getString(R.string.Feb),
        AppDelegate.res.getString(R.string.Mar),
        AppDelegate.res.getString(R.string.Apr),
        AppDelegate.res.getString(R.string.May),
        AppDelegate.res.getString(R.string.Jun),
        AppDelegate.res.getString(R.string.Jul),
        AppDelegate.res.getString(R.string.Aug),
        AppDelegate.res.getString(R.string.Sep),
        AppDelegate.res.getString(R.string.Oct),
        AppDelegate.res.getString(R.string.Nov),
        AppDelegate.res.getString(R.string.Des)
    )

    /**
     * Returns the shared list itself, not a copy. A caller that adds, removes or replaces entries
     * changes the labels for every later caller and for every chart this object builds afterwards.
     */
    fun getMonths1Q(): ArrayList<String> {
        return months1Q
    }

    /**
     * Same sharing rule as getMonths1Q: the caller gets the live second-quarter list.
     */
    fun getMonths2Q(): ArrayList<String> {
        return months2Q
    }

    /**
     * Returns the live third-quarter list; callers must treat it as read-only.
     */
    fun getMonths3Q(): ArrayList<String> {
        return months3Q
    }

    /**
     * Returns the live fourth-quarter list; callers must treat it as read-only.
     */
    fun getMonths4Q(): ArrayList<String> {
        return months4Q
    }

    /**
     * Returns the live twelve-name list that the whole-year charts also use, so editing it changes
     * their categories too.
     */
    fun getMonths(): ArrayList<String> {
        return months
    }

    /**
     * Returns the live short-name list; nothing else in this object depends on it.
     */
    fun getMonthsShort(): ArrayList<String> {
        return monthsShort
    }

    /**
     * Builds a fresh list on every call with four pages in fixed order: current-year sales (bar
     * chart), two-year sales comparison (bar chart), three-year article quantity and three-year
     * article amount (both three-column lists). Every report type on the two bar-chart pages has a
     * branch in getReportAsChart. The list types are matched in getReportAsReportItems.
     */
    fun getCustomerReports(): ArrayList<ReportPage> {

        // The locals below are reassigned for each page. Every page gets its own newly built
        // reportTypes list, so the pages never share a list even though the variable is reused.
        var customerReports = ArrayList<ReportPage>()
        var label: String
        var description: String
        var pageType: ReportPageType
        var reportTypes: ArrayList<ReportType>


        // First page: five chart types, the whole year by month followed by the four quarters, all
        // for a single year (years[0] in getReportAsChart).
        label = AppDelegate.res.getString(R.string.selected_year_sales)
        description = AppDelegate.res.getString(R.string.selected_year_sales_explanation)
        pageType = ReportPageType.barChart
        reportTypes = arrayListOf(
            ReportType.amountOrdersPerMonthCurrentYear,
            ReportType.amountOrders1stQuarterCurrentYear,
            ReportType.amountOrders2ndQuarterCurrentYear,
            ReportType.amountOrders3rdQuarterCurrentYear,
            ReportType.amountOrders4thQuarterCurrentYear
        )
        customerReports.add(ReportPage(label, description, pageType, reportTypes))

        // Second page: the same five shapes as the first, but each chart draws two series, so
        // getReportAsChart needs at least two entries in years for these types.
        label = AppDelegate.res.getString(R.string.two_years_sales_comparison)
        description = AppDelegate.res.getString(R.string.two_years_sales_comparison_explanation)
        pageType = ReportPageType.barChart
        reportTypes = arrayListOf(
            ReportType.amountOrdersPerMonth2YearComparision,
            ReportType.amountOrders1stQuarter2YearComparision,
            ReportType.amountOrders2ndQuarter2YearComparision,
            ReportType.amountOrders3rdQuarter2YearComparision,
            ReportType.amountOrders4thQuarter2YearComparision
        )
        customerReports.add(ReportPage(label, description, pageType, reportTypes))

        // Third and fourth pages hold one type each and use the threeColumnList page type instead
        // of a bar chart.
        label = AppDelegate.res.getString(R.string.three_years_quantity_of_articles_comparison)
        description = AppDelegate.res.getString(R.string.three_years_quantity_of_articles_comparison_description)
        pageType = ReportPageType.threeColumnList
        reportTypes = arrayListOf(
            ReportType.itemsQuantity3YearComparision
        )
        customerReports.add(ReportPage(label, description, pageType, reportTypes))

        label = AppDelegate.res.getString(R.string.three_years_amount_of_articles_comparison)
        description = AppDelegate.res.getString(R.string.three_years_amount_of_articles_comparison_description)
        pageType = ReportPageType.threeColumnList
        reportTypes = arrayListOf(
            ReportType.itemsAmount3YearComparision
        )
        customerReports.add(ReportPage(label, description, pageType, reportTypes))

        return customerReports
    }

    fun getReportAsReportItems(type: ReportType, accountGUID: String?): ArrayList<ReportItem> {

        var reportItems = ArrayList<ReportItem>()

        when (type) {
            ReportType.itemsQuantity3YearComparision -> {

            }

            else -> {}

        }

        return reportItems
    }

    // Builds chart items for the reports: getReportAsChart maps each report type to a ChartItem
    // with its bar values.
    fun getReportAsChart(type: ReportType, accountGUID: String?, years: ArrayList<String>): ChartItem {
        // Dispatches on the report type. Single-year branches read years[0] only. Comparison
        // branches read years[0] and years[1], so a shorter list throws IndexOutOfBoundsException.
        // accountGUID is passed unchanged to every repository call. A type with no branch ends at
        // the empty ChartItem returned at the bottom.
        when(type) {
            // These two branches return a titled bar ChartItem without calling setBarValues, so
            // the chart carries no series or categories.
            ReportType.numberOfOrdersPerMonth -> return ChartItem(AppDelegate.res.getString(R.string.num_orders_per_month), ChartItemType.bar)
            ReportType.itemsQuantityPerMonth -> return ChartItem(AppDelegate.res.getString(R.string.num_orders_per_month), ChartItemType.bar)
            ReportType.amountOrders1stQuarterCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_first_quarter), ChartItemType.bar)
                // One series. Its label is the translated quarter name, a dash and the year, e.g.
                // years = ["2024"] gives "<first quarter name> - 2024". Its values are the amount
                // column for that one year and the first quarter, filtered by accountGUID. Its
                // colour is colorPrimary, resolved against a new theme from the same resources.
                item.setBarValues(months1Q, arrayListOf(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.first.value)} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.first, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            ReportType.amountOrders2ndQuarterCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_second_quarter), ChartItemType.bar)
                // Same shape as the first-quarter branch, with Quarter.second and the months2Q
                // categories.
                item.setBarValues(months2Q, arrayListOf(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.second.value)} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.second, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            ReportType.amountOrders3rdQuarterCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_third_quarter), ChartItemType.bar)
                // Same shape as the first-quarter branch, with Quarter.third and the months3Q
                // categories.
                item.setBarValues(months3Q, arrayListOf(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.third.value)} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.third, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            ReportType.amountOrders4thQuarterCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_fourth_quarter), ChartItemType.bar)
                // Same shape as the first-quarter branch, with Quarter.fourth and the months4Q
                // categories.
                item.setBarValues(months4Q, arrayListOf(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.fourth.value)} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.fourth, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            ReportType.amountOrdersPerMonthCurrentYear -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_per_month), ChartItemType.bar)
                // Whole-year variant. The label is just the year string and the values come from
                // numberOfValuesPerMonthAndYear, drawn against the twelve month names.
                item.setBarValues(months, arrayListOf(BarChartCustom(years[0], ReportsRepository.numberOfValuesPerMonthAndYear(ReportsRepoColumnName.amount, arrayListOf(years[0]), accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme()))))
                return item
            }
            ReportType.amountOrders1stQuarter2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_first_quarter), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                // First series: years[0] in colorPrimary. If stringFromResourcesByName finds no
                // resource for the quarter key, the raw Quarter value is used in the label
                // instead.
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.first.value) ?: Quarter.first.value} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.first, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                // Second series: years[1] in dynamicOrange. Both series share the months1Q
                // categories, so with years = ["2024", "2023"] each month shows a 2024 bar and a
                // 2023 bar side by side.
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.first.value) ?: Quarter.first.value} - ${years[1]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[1]), Quarter.first, accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                // Categories and both series are set in one call, after the bars list is complete.
                item.setBarValues(months1Q, bars)
                return item
            }
            ReportType.amountOrders2ndQuarter2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_second_quarter), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                // Second-quarter comparison: same two-series layout and colour order as the
                // first-quarter branch.
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.second.value) ?: Quarter.second.value} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.second, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.second.value) ?: Quarter.second.value} - ${years[1]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[1]), Quarter.second, accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                item.setBarValues(months2Q, bars)
                return item
            }
            ReportType.amountOrders3rdQuarter2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_third_quarter), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                // Third-quarter comparison: years[0] in colorPrimary, years[1] in dynamicOrange.
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.third.value) ?: Quarter.third.value} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.third, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.third.value) ?: Quarter.third.value} - ${years[1]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[1]), Quarter.third, accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                item.setBarValues(months3Q, bars)
                return item
            }
            ReportType.amountOrders4thQuarter2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_fourth_quarter), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                // Fourth-quarter comparison: same layout, drawn against months4Q.
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.fourth.value) ?: Quarter.fourth.value} - ${years[0]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[0]), Quarter.fourth, accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                bars.add(BarChartCustom("${stringFromResourcesByName(AppDelegate.res, Quarter.fourth.value) ?: Quarter.fourth.value} - ${years[1]}", ReportsRepository.numberOfValuesPerMonthAndQuarter(ReportsRepoColumnName.amount, arrayListOf(years[1]), Quarter.fourth, accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                item.setBarValues(months4Q, bars)
                return item
            }
            ReportType.amountOrdersPerMonth2YearComparision -> {
                val item = ChartItem(AppDelegate.res.getString(R.string.amount_orders_per_month), ChartItemType.bar)
                val bars = ArrayList<BarChartCustom>()
                // Whole-year comparison. The labels are the bare year strings, and each series
                // comes from numberOfValuesPerMonthAndYear for its own single year.
                bars.add(BarChartCustom(years[0], ReportsRepository.numberOfValuesPerMonthAndYear(ReportsRepoColumnName.amount, arrayListOf(years[0]), accountGUID), AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                bars.add(BarChartCustom(years[1], ReportsRepository.numberOfValuesPerMonthAndYear(ReportsRepoColumnName.amount, arrayListOf(years[1]), accountGUID), AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                item.setBarValues(months, bars)
                return item
            }
            else -> {}
        }
        // Reached by every type without a branch above, for example itemsQuantity3YearComparision
        // or numberOfOrdersPerMonth's neighbours outside this list. The caller gets a default
        // ChartItem with no title and no series.
        return ChartItem()
    }

    /**
     * Rep-level counterpart of getReportAsChart. Values come from KRSaleStatisticsRepository keyed
     * by repGUID, and only the five two-year comparison types are handled. Each handled type reads
     * years[0] and years[1], so calling it with the default empty list throws
     * IndexOutOfBoundsException. Callers must pass at least two years.
     */
    fun getReportAsChartForRepLastSales(type: ReportType, repGUID: String, years: ArrayList<String> = arrayListOf<String>()): ChartItem {
        when (type) {
            ReportType.amountOrders1stQuarter2YearComparision -> {
                val chartItem = ChartItem(AppDelegate.res.getString(R.string.amount_orders_first_quarter),
                        ChartItemType.bar)
                val barValues = ArrayList<BarChartCustom>()
                // Unlike getReportAsChart, the series label here is only the year, without the
                // quarter name. The first year always gets colorPrimary.
                barValues.add(BarChartCustom(years[0], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[0]), Quarter.first),
                        AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                // The second year gets dynamicOrange; its values cover the same quarter for
                // repGUID.
                barValues.add(BarChartCustom(years[1], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[1]), Quarter.first),
                        AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                // Quarter charts use the three-month label list of that quarter as categories.
                chartItem.setBarValues(months1Q, barValues)
                return chartItem
            }
            ReportType.amountOrders2ndQuarter2YearComparision -> {
                val chartItem = ChartItem(AppDelegate.res.getString(R.string.amount_orders_second_quarter),
                        ChartItemType.bar)
                val barValues = ArrayList<BarChartCustom>()
                // Second quarter, same two-series pattern and colours.
                barValues.add(BarChartCustom(years[0], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[0]), Quarter.second),
                        AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                barValues.add(BarChartCustom(years[1], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[1]), Quarter.second),
                        AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                chartItem.setBarValues(months2Q, barValues)
                return chartItem
            }
            ReportType.amountOrders3rdQuarter2YearComparision -> {
                val chartItem = ChartItem(AppDelegate.res.getString(R.string.amount_orders_third_quarter),
                        ChartItemType.bar)
                val barValues = ArrayList<BarChartCustom>()
                // Third quarter, same two-series pattern and colours.
                barValues.add(BarChartCustom(years[0], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[0]), Quarter.third),
                        AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                barValues.add(BarChartCustom(years[1], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[1]), Quarter.third),
                        AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                chartItem.setBarValues(months3Q, barValues)
                return chartItem
            }
            ReportType.amountOrders4thQuarter2YearComparision -> {
                val chartItem = ChartItem(AppDelegate.res.getString(R.string.amount_orders_fourth_quarter),
                        ChartItemType.bar)
                val barValues = ArrayList<BarChartCustom>()
                // Fourth quarter, same two-series pattern and colours.
                barValues.add(BarChartCustom(years[0], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[0]), Quarter.fourth),
                        AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                barValues.add(BarChartCustom(years[1], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[1]), Quarter.fourth),
                        AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                chartItem.setBarValues(months4Q, barValues)
                return chartItem
            }
            ReportType.amountOrdersPerMonth2YearComparision -> {
                val chartItem = ChartItem(AppDelegate.res.getString(R.string.amount_orders_per_month),
                        ChartItemType.bar)
                val barValues = ArrayList<BarChartCustom>()
                // Whole-year comparison: per-month values for each year from
                // numberOfValuesPerMonthAndYear, drawn against the twelve full month names.
                barValues.add(BarChartCustom(years[0], KRSaleStatisticsRepository.numberOfValuesPerMonthAndYear(repGUID, arrayListOf(years[0])),
                        AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                barValues.add(BarChartCustom(years[1], KRSaleStatisticsRepository.numberOfValuesPerMonthAndYear(repGUID, arrayListOf(years[1])),
                        AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                chartItem.setBarValues(months, barValues)
                return chartItem
            }
            else -> return ChartItem()
        }
    }

    /**
     * Delegates to ReportsRepository on every call; nothing is cached here.
     */
    fun shouldGenerateData(): Boolean {
        return ReportsRepository.shouldGenerateData()
    }

    /**
     * Delegates to ReportsRepository; this object keeps no flag of its own that would record that
     * generation has run.
     */
    fun generateData() {
        ReportsRepository.generateData()
    }

    /**
     * Passes all arguments through unchanged. Null repGUID and take keep their null meaning for
     * the repository. The returned Cursor is not closed here, so closing it is the caller's job.
     */
    fun getTopCustomers(column: ReportsRepoColumnName, from: Date, to: Date, repGUID: String? = null, take: Int? = null): Cursor? {
        return ReportsRepository.topCustomers(column, from, to, repGUID, take)
    }

    /**
     * Same pass-through as getTopCustomers, plus showingValueIsMoney (default false). The caller
     * again owns and must close the returned Cursor.
     */
    fun getProducts(column: ReportsRepoColumnName, from: Date, to: Date, repGUID: String? = null, take: Int? = null,
                    showingValueIsMoney: Boolean = false): Cursor? {
        return ReportsRepository.topProducts(column, from, to, repGUID, take, showingValueIsMoney)
    }

    /**
     * Turns flat rows of (code, title, year, value) into one Pollinico per product code. Example:
     * rows (A1, "Bolt", 2023, 10), (A1, "Bolt", 2024, 12) and (B2, "Nut", 2024, 5) become A1 with
     * values for "2023" and "2024", and B2 with a value for "2024".
     */
    fun getABCProducts(searchText: String, column: ReportsRepoColumnName, years: ArrayList<String>,
                        accountGUID: String? = null, take: Int): ArrayList<Pollinico> {
        val all = ReportsRepository.abcProducts(searchText, column, years, accountGUID, take)
        val pollinicosByCode = HashMap<String, Pollinico>()

        for (v in all) {
            // The first row seen for a code creates the Pollinico and fixes its title. Later rows
            // for the same code only add a year value, so their titles are ignored.
            if (pollinicosByCode[v.code] != null) {
                // The non-null check just above is what the !! relies on.
                pollinicosByCode[v.code]!!.addValue(v.year.toString(), v.value)
            } else {
                val pollinico = Pollinico(v.code, v.title)
                pollinico.addValue(v.year.toString(), v.value)
                pollinicosByCode[v.code] = pollinico
            }
        }

        val pollinicos = arrayListOf<Pollinico>()

        // HashMap iteration order is arbitrary, so this pass only collects the groups; the order
        // is set by the sort that follows.
        for (v in pollinicosByCode) {
            pollinicos.add(v.value)
        }

        // Sorted ascending by code as strings, so "A10" comes before "A9". sortedBy returns a
        // List, which is copied into an ArrayList to match the return type.
        return ArrayList<Pollinico>(pollinicos.sortedBy { it.code })
    }

    /**
     * Single-year total for the same column and optional account, passed straight through from the
     * repository.
     */
    fun getABCProductsTotal(column: ReportsRepoColumnName, year: String, accountGUID: String? = null): Double {
        return ReportsRepository.abcProductsTotal(column, year, accountGUID)
    }

    /**
     * The PDF name is the uppercased Report string, a dash and the sanitised user name. With
     * Report = "Report" and no logged-in user or no name, it becomes "REPORT-.pdf". Each user
     * therefore always writes to the same file, and the old copy is deleted first. context
     * supplies strings and the dialog; activity is handed to the print job.
     */
    fun saveAndShowPdf(activity: Activity, context: Context, webView: WebView, callback: (name: String?) -> Unit) {
        val user = LoginController.sharedInstance().loggedInUser
        var correctUserName = ""

        if (user != null && user.getName() != null) {
            correctUserName = CartController.sharedInstance().sanitizeString(user.getName())
        }

        // Locale.ROOT keeps the uppercasing independent of the device locale, so letters such as i
        // are not changed by language-specific case rules.
        val fileName = "${context.getString(R.string.Report).uppercase(Locale.ROOT)}-$correctUserName.pdf"
        // filePath is the directory string plus the name with no separator added, so it points at
        // the file the print job writes only when getGeneralMediaPath ends with a separator.
        val filePath = FilesAndMedia.getGeneralMediaPath() + fileName

        try {
            // File.delete reports a missing file by returning false rather than throwing. The
            // empty catch also swallows anything else, so a failed delete never stops the export.
            File(filePath).delete()
        }
        catch (e: Exception) {

        }

        // The dialog stays up until the print job calls back.
        val loadingDialog = LoadingDialog(context)
        loadingDialog.startLoadingDialog()

        // The directory and the file name are passed separately. The dialog and the caller's
        // callback are wrapped together, so the wrapper receives both when the print job finishes.
        WebViewToPdf.createWebPrintJob(activity, webView, File(FilesAndMedia.getGeneralMediaPath()), fileName, ReportsControllerSaveAndShowPdfCallback(loadingDialog, callback))
    }

    /**
     * The general activity report is always first. Seven sales-based entries follow only when the
     * user has both customer_View and customer_Statistics_Sale_View. The order history entry comes
     * last when order_View or quote_View is held. Example: a user with only order_View gets two
     * entries, general activity and an order history titled with the Orders string.
     */
    fun getListOfGeneralReports(): ArrayList<GeneralReport> {
        //method to get list of general reports

        val items = ArrayList<GeneralReport>()
        // Both permission checks are done once and the result is reused by every sales entry
        // below, so those seven entries appear or disappear together.
        val isSalesAllowed =
            LoginController.sharedInstance()
                .hasPermissions(Permission.customer_View)
                    &&
                    LoginController.sharedInstance()
                        .hasPermissions(Permission.customer_Statistics_Sale_View)


        //general activity report
        items.add(
            GeneralReport(
                title = AppDelegate.res.getString(R.string.General_activity_report),
                subtitle = AppDelegate.res.getString(R.string.Report_of_user_activity_between_two_dates),
                type = GeneralReportType.generalActivity
            )
        )


        // Sales earnings charts (graphics type); added only when isSalesAllowed holds.
        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Sales_earnings),
                    subtitle = AppDelegate.res.getString(R.string.Sales_earnings_description),
                    type = GeneralReportType.graphics
                )
            )
        }

        // Top customers list, gated by the same combined sales permission.
        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.List_of_top_customers),
                    subtitle = AppDelegate.res.getString(R.string.by_total_amount_num_docs_items_btn_dates),
                    type = GeneralReportType.topCustomers
                )
            )
        }

        // Top products list, gated by the same combined sales permission.
        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.List_of_top_products),
                    subtitle = AppDelegate.res.getString(R.string.by_total_amount_num_items_btn_dates),
                    type = GeneralReportType.topProducts
                )
            )
        }


        // Delivery notes by date, gated by the same combined sales permission.
        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Delivery_notes),
                    subtitle = AppDelegate.res.getString(R.string.Delivery_notes_by_date),
                    type = GeneralReportType.deliveryNotes
                )
            )
        }


        // Customers with outstanding orders (pendingToDeliver), gated by the same combined sales
        // permission.
        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Customers_with_Outstanding_Orders),
                    subtitle = AppDelegate.res.getString(R.string.Customers_with_outstanding_orders_desc),
                    type = GeneralReportType.pendingToDeliver
                )
            )
        }


        // Customers with no sales since a date, gated by the same combined sales permission.
        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Customers_with_no_sales),
                    subtitle = AppDelegate.res.getString(R.string.Customers_with_no_sales_since_date),
                    type = GeneralReportType.customersWithNoSales
                )
            )
        }

        // Customers with pending payments; the last of the seven sales-gated entries.
        if (isSalesAllowed) {
            items.add(
                GeneralReport(
                    title = AppDelegate.res.getString(R.string.Customers_with_pending_payments),
                    subtitle = AppDelegate.res.getString(R.string.Customers_with_pending_payments_description),
                    type = GeneralReportType.customersWithPendingPayments
                )
            )
        }

        // run only scopes the two permission flags to this entry.
        run {
            val isOrderViewAllowed =
                LoginController.sharedInstance()
                    .hasPermissions(Permission.order_View)
            val isQuoteViewAllowed =
                LoginController.sharedInstance()
                    .hasPermissions(Permission.quote_View)
            // One entry covers both document kinds. It is added when at least one of the two view
            // permissions is held.
            if (isOrderViewAllowed || isQuoteViewAllowed) {
                items.add(
                    GeneralReport(
                        title = AppDelegate.res.getString(R.string.Orders_history_report).format(
                            when {
                                isOrderViewAllowed && isQuoteViewAllowed -> {
                                    AppDelegate.res.getString(R.string.Quotes) + "/" + AppDelegate.res.getString(
                                        R.string.Orders
                                    )
                                }
                                isOrderViewAllowed -> {
                                    AppDelegate.res.getString(R.string.Orders)
                                }
                                isQuoteViewAllowed -> {
                                    AppDelegate.res.getString(R.string.Quotes)
                                }
                                else -> {
                                    ""
                                }
                            }
                        ),
                        subtitle = AppDelegate.res.getString(R.string.Orders_history_report_description),
                        type = GeneralReportType.allOrders
                    )
                )
            }
        }

        return items
    }

    /**
     * Returns one complete HTML document as a String. Every section receives the widened sDate and
     * eDate, not the raw arguments. The sections always appear in this order: work logs or tasks
     * and appointments, collections, orders, quotes, work orders, opportunities, customers,
     * prospects, contacts, leads, then the version footer. debug only switches on trace logging in
     * the builders that take it.
     */
    fun generateReportHTML(
        context: Context,
        fromDate: Date,
        toDate: Date,
        reportHTMLContent: ReportHTMLContent,
        debug: Boolean = false,
    ): String {
        //dates
        val sDate: Date = fromDate.dateAtStartOfDay()
        // Both ends are widened with dateAtStartOfDay and dateAtEndOfDay, so a single-day range
        // (fromDate equal to toDate) still covers records from that whole day.
        val eDate: Date = toDate.dateAtEndOfDay()


        //START DOC
        var html = "<html>"
        // ***************************************************************************
        // Set document charset (universal language support)
        // ***************************************************************************
        html += "<head>"
        // Declares UTF-8 so accented and non-Latin text in names and descriptions is read
        // correctly when the page is rendered.
        html += "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">"
        html += "</head>"
        // ***************************************************************************
        // Body (all text will be aligned to left, in case an element changed it)
        // ***************************************************************************
        html += "<body style=\"width: 97%; margin: 0;padding: 10px;font-family: HelveticaNeue-Medium;font-size:11pt;color:${
            context.getColor(
                R.color.fontColor
            ).toHexString()
        }; text-align: left;\">"
        // ***************************************************************************
        html += "<!--<div style=\"width:990px;border:1px solid;padding:10px;\">-->"
        //HEADER
        html += getReportHeaderInHTML(sDate, eDate)
        // ***************************************************************************
        // Add each requested section
        // ***************************************************************************

        //WORK LOGS or TASKS
        if (reportHTMLContent.showWorkLogs) {
            val taskList : ArrayList<TaskType> = arrayListOf()
            //add permitted sections
            if (LoginController.sharedInstance().hasPermissions(Permission.task_View)) {
                taskList.add(TaskType.task)
            }
            if (LoginController.sharedInstance().hasPermissions(Permission.appointment_View)) {
                taskList.add(TaskType.appointment)
            }
            html += "<br/><br/>"
            html += getWorkLogsInHTML(
                sDate,
                eDate,
                taskList,
                ReportVisitsHTMLTypes.all,
                debug
            )
        } else if (reportHTMLContent.showTasks || reportHTMLContent.showAppointments) {
            // Without work logs, the task types come straight from the two flags. Two sections are
            // emitted, updated items first and closed items second, both with the same type list.
            val taskList : ArrayList<TaskType> = arrayListOf()
            //add requested sections
            if (reportHTMLContent.showTasks) {
                taskList.add(TaskType.task)
            }
            if (reportHTMLContent.showAppointments) {
                taskList.add(TaskType.appointment)
            }
            html += "<br/><br/>"
            html += getVisitsInHTML(
                sDate,
                eDate,
                taskList,
                ReportVisitsHTMLTypes.updated,
                debug
            )
            html += "<br/><br/>"
            html += getVisitsInHTML(
                sDate,
                eDate,
                taskList,
                ReportVisitsHTMLTypes.closed,
                debug
            )
        }


        // Each optional section is preceded by two line breaks, so sections stay separated
        // whichever flags are on.
        if (reportHTMLContent.showCollected) {
            html += "<br/><br/>"
            html += getPaymentCollectionInHTML(
                sDate,
                eDate,
                debug
            )
        }


        // Orders section, built only for OrderType.order documents.
        if (reportHTMLContent.showOrders) {
            html += "<br/><br/>"
            html += getOrdersInHTML(
                sDate,
                eDate,
                debug
            )
        }


        // Quotes section, the same table layout as orders but for OrderType.quote.
        if (reportHTMLContent.showQuotes) {
            html += "<br/><br/>"
            html += getQuotesInHTML(
                sDate,
                eDate,
                debug
            )
        }


        // Work orders section, read with the isFromBulletin query.
        if (reportHTMLContent.showWorkOrders) {
            html += "<br/><br/>"
            html += getWorkOrdersInHTML(
                sDate,
                eDate,
                debug
            )
        }



        // Opportunities produce two sections, created first and closed second, from the same
        // builder with different types.
        if (reportHTMLContent.showOpportunities) {
            html += "<br/><br/>"
            html += getOpportunitiesInHTML(
                sDate,
                eDate,
                ReportOpportunitiesHTMLTypes.created,
                debug
            )
            html += "<br/><br/>"
            html += getOpportunitiesInHTML(
                sDate,
                eDate,
                ReportOpportunitiesHTMLTypes.closed,
                debug
            )
        }


        // Customers and prospects share getAccountsInHTML; only the AccountType differs. Neither
        // call takes the debug flag.
        if (reportHTMLContent.showCustomers) {
            html += "<br/><br/>"
            html += getAccountsInHTML(
                sDate,
                eDate,
                AccountType.customer
            )
        }


        if (reportHTMLContent.showProspects) {
            html += "<br/><br/>"
            html += getAccountsInHTML(
                sDate,
                eDate,
                AccountType.prospect
            )
        }


        // Contacts section; takes only the date range.
        if (reportHTMLContent.showContacts) {
            html += "<br/><br/>"
            html += getContactsInHTML(
                sDate,
                eDate
            )
        }


        // Leads produce two sections like opportunities: created first, then closed.
        if (reportHTMLContent.showLeads) {
            html += "<br/><br/>"
            html += getLeadsInHTML(
                sDate,
                eDate,
                ReportLeadsHTMLTypes.created,
                debug
            )
            html += "<br/><br/>"
            html += getLeadsInHTML(
                sDate,
                eDate,
                ReportLeadsHTMLTypes.closed,
                debug
            )
        }


        // ***************************************************************************
        //FOOTER - Version
        html += "<br/><br/>"
        // The footer is added unconditionally, just before the body and document are closed.
        html += getAppVersionInHTML()
        //CLOSE DOC
        html += "</body>"
        html += "</html>"
        // ***************************************************************************



        //return document
        return html
    }

    /**
     * Requires a logged-in user and company: both are read with !!, so calling this without a
     * session throws NullPointerException. The "Date" line shows the moment of generation. The
     * right-hand header cell shows the requested range in the local time zone.
     */
    private fun getReportHeaderInHTML(
        sDate: Date,
        eDate: Date
    ): String {
        //Header
        //user and company
        val user = LoginController.sharedInstance().loggedInUser!!
        val company = LoginController.sharedInstance().loggedInCompany!!
        val dateString: String =
            Date().dateToString(DateFormat.humanReadableDate.format)
        // Seller line: the user's name followed by the company's combined codes in parentheses.
        val seller = "${user.getName()} (${company.getCombinedCodes()})"
        // Header table
        var html = "<!--REPORT HEADER-->"
        html += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">"
        html += "<tbody>"
        html += "<tr>"
        html += "<td style=\"text-align:left;padding-left:0px;width:70%\"><h1 style=\"font-size:14pt; color:#232323; font-weight: bold; margin:0;padding:0;\">${
            AppDelegate.res.getString(R.string.General_activity)
                .uppercase()
        }</h1></td>"
        // The requested range: start and end formatted with the human-readable date format in the
        // local time zone, separated by a dash.
        html += "<td style=\"vertical-align: middle; width:30%;line-height: 13pt;text-align: right;\">" +
                sDate.dateToString(
                    DateFormat.humanReadableDate.format,
                    timeZoneType = TimeZoneType.local
                ) + " - " +
                eDate.dateToString(
                    DateFormat.humanReadableDate.format,
                    timeZoneType = TimeZoneType.local
                ) + "<br/></td>"
        html += "</tr>"
        // Spacer row: a non-breaking space keeps the empty 20px cell from collapsing.
        html += "<tr><td colspan=\"2\" style=\"height:20px;\">\u00a0</td></tr>"
        html += "<tr>"


        html += "<td colspan=\"2\">"
        html += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">" //info table
        html += "<tr>"

        //Seller box
        html += "<td style=\"width:59%;background: #ededed;background-color: #ededed;border:1px solid #ddd;line-height: 14pt;padding:10px;vertical-align: top;font-size:10pt\">"
        html += "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 5px; padding:0;\">${
            AppDelegate.res.getString(R.string.Information)
                .uppercase()
        }</h4>"
        // Company name and seller are inserted as they are, without escaping.
        html += "<strong>${AppDelegate.res.getString(R.string.Company)}: </strong>${company.name}<br/>"
        html += "<strong>${AppDelegate.res.getString(R.string.Date)}: </strong>$dateString<br/>"
        html += "<strong>${AppDelegate.res.getString(R.string.Seller)}: </strong>$seller<br/>"


        html += "</td>"

        html += "</tr>"

        html += "</tbody>"
        html += "</table>"
        html += "<!-- END REPORT HEADER -->"


        return html
    }

    /**
     * Single right-aligned table row holding the version text; generateReportHTML appends it after
     * all sections.
     */
    private fun getAppVersionInHTML(): String {
        //App Version
        var html =
            "<table style=\"width:100%;font-family: arial;color:#666; text-align: right;\" cellpadding=\"0\" cellspacing=\"0\">"
        html += "<tr>"
        html += "<td style=\"border-bottom:1px solid #ededed;padding:3px;font-size:8pt;text-align:right;background: #ffffff;\">RepCamp Version: &nbsp;2.2</td>"
        html += "</tr>"
        html += "</table>"

        return html
    }

    /**
     * Delegates to Android's TextUtils.htmlEncode, which replaces <, >, &, ' and ". Example:
     * "O'Neil & Co" becomes "O&#39;Neil &amp; Co". A null value goes through toString first and
     * renders as "null".
     */
    private fun htmlText(value: Any?): String = TextUtils.htmlEncode(value.toString())

    /**
     * Builds one leads section. The type picks both the section title and the header of the third
     * column, which holds the created date for created leads and the close date for closed ones.
     * Each lead is one four-column row: code, info, date, status. The closed type adds a second
     * row per lead.
     */
    private fun getLeadsInHTML(from: Date, to: Date, type: ReportLeadsHTMLTypes, debug: Boolean): String {
        var text = ""
        val leads = LeadRepository.getLeadsForReportHTML(from, to, type)
        // Any type other than created or closed gets empty title strings, so the heading and third
        // column header are blank.
        val sectionTitle = when (type) {
            ReportLeadsHTMLTypes.created -> Pair(AppDelegate.res.getString(R.string.Created_leads), AppDelegate.res.getString(R.string.Created))
            ReportLeadsHTMLTypes.closed -> Pair(AppDelegate.res.getString(R.string.Closed_leads), AppDelegate.res.getString(R.string.Close_date))
            else -> Pair("", "")
        }

        text += "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">${sectionTitle.first.uppercase(Locale.ROOT)}</h4>"

        // An empty result still produces the heading, followed by the "no data" line instead of a
        // table.
        if (leads.isEmpty())
            text += "<span style=\"font-size:10pt\">${AppDelegate.res.getString(R.string.No_data_found)}</span>"
        else {
            text += "<!-- LEADS TABLE-->"
            text += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
            text += "<thead>"
            text += "<tr>"
            text += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Code)}</th>"
            text += "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Info)}</th>"
            text += "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${sectionTitle.second}</th>"
            text += "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Status)}</th>"
            text += "</tr>"
            text += "</thead>"
            text += "<tbody>"
            for (lead:Lead in leads) {
                text += "<!--BEGIN ROW -->"
                text += "<tr>"
                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">" + htmlText(lead.code) + "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                // The account line appears only when the lead is linked to a customer (non-empty
                // customerGUID).
                if (lead.customerGUID.isNotEmpty())
                    text += "<b>${AppDelegate.res.getString(R.string.Account)}:</b> ${htmlText(lead.customerName)}<br/>"
                // The contact line appears when either the first or the last name is set. Title,
                // first and last name are joined by spaces, so empty parts leave extra spaces.
                if (lead.firstName.isNotEmpty() || lead.lastName.isNotEmpty())
                    text += "<b>${AppDelegate.res.getString(R.string.Contact)}:</b> ${htmlText(lead.title)} ${htmlText(lead.firstName)} ${htmlText(lead.lastName)}<br/>"
                // Only the first address is shown, its lines joined with ", ".
                if (lead.addresses.isNotEmpty())
                    text += "${htmlText(lead.addresses[0].getDescriptionMultilined(", "))}<br/>"
                text += "<b>${AppDelegate.res.getString(R.string.Subject)}:</b> ${htmlText(lead.subject)}<br/>"
                if (lead.desc.isNotEmpty()) {
                    text += "<b>${AppDelegate.res.getString(R.string.Description)}:</b> ${htmlText(lead.desc)}<br/>"
                }

                // For closed leads the info cell also repeats the created date, because the date
                // column holds the close date.
                if (type == ReportLeadsHTMLTypes.closed)
                    text += "<b>${AppDelegate.res.getString(R.string.Created)}:</b> ${dateToString(lead.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"

                text += "</td>"
                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"


                when (type) {

                    ReportLeadsHTMLTypes.created -> {
                        text += "${dateToString(lead.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"
                    }
                    ReportLeadsHTMLTypes.closed -> {
                        // Closed leads must have closeDate set; a null here throws
                        // NullPointerException from !!.
                        text += "${dateToString(lead.closeDate!!, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"

                    }
                    else -> {
                        text += "<br/>"
                    }
                }
                text += "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                // Shows the status translated through a resource looked up by the status
                // description. When no resource matches, the raw description is shown.
                val statusTranslated = stringFromResourcesByName(AppDelegate.res, lead.status.description)
                text += htmlText(statusTranslated ?: lead.status.description)
                text += "</td>"
                text += "</tr>"
                text += "<!--END ROW -->"

                // For the closed type every lead gets this extra row. Only leads whose status code
                // equals LeadDefaultStatus.closed.code get the red full-width cell; the others get
                // an empty row.
                if (type == ReportLeadsHTMLTypes.closed) {
                    text += "<!--BEGIN ROW -->"
                    text += "<tr>"
                    if (lead.status.code == LeadDefaultStatus.closed.code) {
                        text += "<td colspan=\"4\" style=\"background-color: #fb8686;padding:5px;font-size:10pt;vertical-align:top\">"
                        // The reason line appears only when cancelledAux has a code. The comment
                        // line appears only when cancelledReason is not empty.
                        if (lead.cancelledAux.code.isNotEmpty())
                            text += "<b>${AppDelegate.res.getString(R.string.reason)}:</b> ${htmlText(lead.cancelledAux.description)}<br/>"
                        if (lead.cancelledReason.isNotEmpty())
                            text += "<b>${AppDelegate.res.getString(R.string.Comment)}:</b> ${htmlText(lead.cancelledReason)}<br/>"
                        text += "</td>"
                    }
                    text += "</tr>"
                    text += "<!--END ROW -->"
                }

            }
            text += "</tbody>"
            text += "</table>"
            text += "<!-- END LEADS TABLE-->"
        }
        return text
    }

    /**
     * Builds one opportunities section with the same four-column layout as leads. The type selects
     * the title, the third column (created date or close date) and, for closed, an extra result
     * row per opportunity.
     */
    private fun getOpportunitiesInHTML(from: Date, to: Date, type: ReportOpportunitiesHTMLTypes, debug: Boolean): String {
        var text = ""

        val opportunities = OpportunityRepository.getOpportunitiesBetweenDates(from, to, type)

        val sectionTitle = when (type) {
            ReportOpportunitiesHTMLTypes.created -> Pair(AppDelegate.res.getString(R.string.Created_opportunities), AppDelegate.res.getString(R.string.Created))
            ReportOpportunitiesHTMLTypes.closed -> Pair(AppDelegate.res.getString(R.string.Closed_opportunities), AppDelegate.res.getString(R.string.Close_date))
            else -> Pair("", "")
        }

        text += "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">${sectionTitle.first.uppercase(Locale.ROOT)}</h4>"
        if (opportunities.isEmpty())
            text += "<span style=\"font-size:10pt\">${AppDelegate.res.getString(R.string.No_data_found)}</span>"
        else {
            text += "<!-- START OPPORTUNITIES TABLE-->"
            text += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
            text += "<thead>"
            text += "<tr>"
            text += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Code)}</th>"
            text += "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Info)}</th>"
            text += "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${sectionTitle.second}</th>"
            text += "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Status)}</th>"
            text += "</tr>"
            text += "</thead>"
            text += "<tbody>"
            for (opportunity in opportunities) {
                text += "<!--BEGIN ROW -->"
                text += "<tr>"
                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">" + htmlText(opportunity.code) + "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                // Customer, contact and decider lines each appear only when the matching GUID is
                // not empty.
                if (opportunity.accountGUID.isNotEmpty() || opportunity.accountGUID != "")
                    text += "<b>${AppDelegate.res.getString(R.string.Customer)}:</b> ${htmlText(opportunity.accountName)}<br/>"
                if (opportunity.contactGUID.isNotEmpty() || opportunity.contactGUID != "")
                    text += "<b>${AppDelegate.res.getString(R.string.Contact)}:</b> ${htmlText(opportunity.contactName)}<br/>"
                if (opportunity.deciderGUID.isNotEmpty() || opportunity.deciderGUID != "")
                    text += "<b>${AppDelegate.res.getString(R.string.Decider)}:</b> ${htmlText(opportunity.deciderName)}<br/>"
                text += "<b>${AppDelegate.res.getString(R.string.Subject)}:</b> ${htmlText(opportunity.subject)}<br/>"

                // Closed opportunities repeat their created date in the info cell; created ones
                // show likelihood there instead, inserted without escaping.
                if (type == ReportOpportunitiesHTMLTypes.closed)
                    text += "<b>${AppDelegate.res.getString(R.string.Created)}:</b> ${dateToString(opportunity.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"
                else
                    text += "<b>${AppDelegate.res.getString(R.string.likelihood)}:</b> ${opportunity.likelihood}<br/>"

                text += "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                if (type == ReportOpportunitiesHTMLTypes.created) {
                    text += "${dateToString(opportunity.created, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"
                } else if (type == ReportOpportunitiesHTMLTypes.closed) {
                    // A closed opportunity without finalCloseDate gets an empty date cell instead
                    // of failing.
                    text += "${if (opportunity.finalCloseDate == null) "" else dateToString(opportunity.finalCloseDate!!, DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)}<br/>"

                } else {
                    text += "<br/>"
                }
                text += "</td>"

                text += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;vertical-align:top\">"
                // A null status shows as an empty cell. Otherwise the translated description is
                // used, falling back to the raw description.
                val statusTranslated = if (opportunity.status != null) stringFromResourcesByName(AppDelegate.res, opportunity.status!!.description) ?: opportunity.status!!.description else ""
                text += htmlText(statusTranslated)
                text += "</td>"
                text += "</tr>"
                text += "<!--END ROW -->"

                // For the closed type, Won opportunities show their final close value with the
                // currency symbol appended directly. Lost ones show a fixed 0, plus the status
                // reason and close description when present. Any other status leaves the row
                // empty.
                if (type == ReportOpportunitiesHTMLTypes.closed) {
                    text += "<!--BEGIN ROW -->"
                    text += "<tr>"
                    if (opportunity.status?.code == OpportunityDefaultStatus.Won.value) {
                        text += "<td colspan=\"4\" style=\"background-color: #7ed4a9;padding:5px;font-size:10pt;vertical-align:top\">"
                        text += "<b>${AppDelegate.res.getString(R.string.Final_close_value)}:</b> ${opportunity.finalCloseValue}${UserSettings.currencySymbol()}<br/>"
                        text += "</td>"
                    } else {
                        if (opportunity.status?.code == OpportunityDefaultStatus.Lost.value) {
                            text += "<td colspan=\"4\" style=\"background-color: #7ed4a9;padding:5px;font-size:10pt;vertical-align:top\">"
                            text += "<b>${AppDelegate.res.getString(R.string.Final_close_value)}:</b>0 ${UserSettings.currencySymbol()}<br/>"
                            if (opportunity.statusReason != null)
                                text += "${htmlText(opportunity.statusReason!!.description)}<br/>"
                            if (opportunity.statusDescription.isNotEmpty())
                                text += "<b>${AppDelegate.res.getString(R.string.Close_description)}:</b> ${htmlText(opportunity.statusDescription)}<br/>"
                            text += "</td>"
                        }
                    }
                    text += "</tr>"
                    text += "<!--END ROW -->"
                }

            }
            text += "</tbody>"
            text += "</table>"
            text += "<!-- END OPPORTUNITIES TABLE-->"
        }
        return text
    }

    // Private Methods
    private fun getWorkLogsInHTML(from: Date, to: Date, taskTypes: ArrayList<TaskType>,  type: ReportVisitsHTMLTypes, debug: Boolean) : String {
        // Work-log section: one heading and one table. Each task takes three rows: the related
        // entity with the first work-log date, the title with the first work-log description, and
        // a separator.
        val title = AppDelegate.res.getString(R.string.Worklog_report)
        // The task list comes from the same repository call as getVisitsInHTML; here the type
        // argument comes from the caller, which passes ReportVisitsHTMLTypes.all.
        val tasks = TaskRepository.getAppointmentsForReport(from, to, taskTypes, type)
        val html = StringBuilder()
        html.append("<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + title.uppercase() + "</h4>")
        if (tasks.isEmpty()){
            html.append("<span style=\"font-size:10pt\">" +  AppDelegate.res.getString(R.string.No_data_found) + "</span>")
        } else {
            html.append("<!-- VISITS DATA TABLE -->")
            html.append("<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">")
            html.append("<tbody>")
            // When debug is true, the number of tasks is traced, and each task traces once more
            // inside the loop.
            if (debug) Logger.sharedInstance.trace( LogLevel.debug, "DEBUG POINT 4: Rapports/management.js -> get - visits: ${tasks.count()}", AuditLogArea.global);
            for (i in tasks.indices) {
                val visit = tasks[i]
                if (debug) Logger.sharedInstance.trace( LogLevel.debug,"DEBUG POINT 5: Rapports/management.js -> get - visit(\"+i+\"): + JSON.stringify(visit[i])", AuditLogArea.global)
                html.append("<!-- ITERATION VISITS ROW -->")
                html.append("<tr>")
                // The entity cell is filled only when both the entity and its name are known;
                // otherwise an empty 70% cell keeps the row layout.
                if (visit.relatedEntity != null && visit.relatedEntityName != null) {
                    html.append( "<td style=\"width: 70%;padding:5px;font-size:10pt\">")
                    html.append( "<b>")
                    html.append(visit.relatedEntity!!.getTranslation() + ": " + escapeHtml(visit.relatedEntityName!!))

                    // For case and opportunity entities the row also names the related account.
                    // TaskController looks it up, and the Unknown_account_name string is used when
                    // none is found.
                    if (visit.relatedEntity == Entity.caseEntity || visit.relatedEntity == Entity.opportunity) {
                        val accountName = AppDelegate.res.getString(R.string.Account)
                        val relatedAccount =  TaskController.sharedInstance().getRelatedAccountIfPossible(visit)
                        html.append("</br>$accountName: " + escapeHtml(relatedAccount?.mainName ?: AppDelegate.res.getString(R.string.Unknown_account_name)))
                    }

                     html.append( "</b>")

                    html.append("</td>")
                } else {
                    html.append("<td style=\"width: 70%;\" ></td>")
                }

                // The date cell appears only when time tracking is on and the task has work logs.
                // It uses the first log only, adding the time spent in human form when that is
                // above zero. When the cell is left out the row has a single cell.
                if (UserSettings.isTimeTrackingActive() && visit.workLog.isNotEmpty() && visit.workLog.firstOrNull() != null) {
                    val log = visit.workLog.first()
                    var logDate = log.date.dateToString(DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)
                    if (log.timeSpent != null && log.timeSpent!! > 0){
                        logDate += " (" + GeneralUtils.secondsToHumanAsString(log.timeSpent!!) + ")"
                    }
                    html.append( "<td style=\"width: 30%;padding:5px;font-size:10pt;text-align:right;\">")
                    html.append( "<b>" + logDate + "</b>")
                    html.append( "</td>")
                }
                html.append( "</tr>")
                html.append( "<tr>")
                html.append( "<td colspan=5 style=\"padding:5px;font-size:10pt\">")
                html.append( "<b>" + escapeHtml(visit.title.capitalized()) + "</b>")

                // The first work log's description is shown under the title whether or not time
                // tracking is active.
                if (visit.workLog.isNotEmpty() && visit.workLog.firstOrNull() != null) {
                    html.append( "<br/>${escapeHtml(visit.workLog.first().description)}")
                }

                html.append( "</td>")
                html.append( "</tr>")
                // Empty full-width row with a bottom border that separates one task from the next.
                html.append( "<tr><td colspan=5 style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\"></td></tr>")
            }
            html.append("<!-- END ITERATION VISITS ROW -->")
            html.append("</tbody>")
            html.append("</table>")
            html.append("<!--END VISITS DATA TABLE-->")
        }
        return html.toString()
    }

    private fun getVisitsInHTML(from: Date, to: Date, taskTypes: ArrayList<TaskType>,  type: ReportVisitsHTMLTypes, debug: Boolean) : String {
        // Builds one task/appointment section. The type picks the title (closed or updated) and
        // decides whether close details are printed. Each task takes a five-column main row, a
        // title/description row, and then either a separator or its work-log rows.
        val tasks = TaskRepository.getAppointmentsForReport(from, to, taskTypes, type)
        val html = StringBuilder()

        var title = ""
        // Any type other than closed or updated leaves the title empty, so the heading is blank.
        when (type) {
            ReportVisitsHTMLTypes.closed -> title = AppDelegate.res.getString(R.string.Closed_visits_tasks_summary)
            ReportVisitsHTMLTypes.updated -> title = AppDelegate.res.getString(R.string.Updated_visits_tasks_summary)
            else -> {}
        }

        html.append("<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + title.uppercase() + "</h4>")
        if (tasks.isEmpty()){
            html.append("<span style=\"font-size:10pt\">" +  AppDelegate.res.getString(R.string.No_data_found) + "</span>")
        } else {
            html.append("<!-- VISITS DATA TABLE -->")
            html.append("<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">")
            html.append("<!-- VISITS HEADER -->")
            html.append("<thead>")
            html.append("<tr>")
            html.append("<th style=\"width: 8%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Code) + "</th>")
            html.append("<th style=\"width: 30%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Account) + "</th>")
            html.append("<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Start_at) + "</th>")
            html.append("<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.End_at) + "</th>")
            html.append("<th style=\"width: 12%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Status) + "</th>")
            html.append("</tr>")
            html.append("</thead>")
            html.append("<!-- END VISITS HEADER -->")
            html.append("<tbody>")
            if (debug) Logger.sharedInstance.trace( LogLevel.debug,"DEBUG POINT 4: Rapports/management.js -> get - visits: ${tasks.count()}", AuditLogArea.global)
            for (i in tasks.indices) {
                val visit = tasks[i]
                if (debug) Logger.sharedInstance.trace( LogLevel.debug,"DEBUG POINT 5: Rapports/management.js -> get - visit(\"+i+\"): + JSON.stringify(visit[i])", AuditLogArea.global)
                html.append("<!-- ITERATION VISITS ROW -->")
                html.append("<tr>")
                // Task code, escaped, in the first column.
                html.append("<td style=\"padding:5px;font-size:10pt\">" + escapeHtml(visit.code) + "</td>")

                if (visit.relatedEntity != null && visit.relatedEntityName != null) {
                    html.append( "<td style=\"padding:5px;font-size:10pt\">" + visit.relatedEntity!!.getTranslation() + ": " + escapeHtml(visit.relatedEntityName!!))
                    html.append("</td>")
                } else {
                    html.append("<td></td>")
                }

                // The start time is shown only for appointments that have startAt. Tasks always
                // get an empty start cell even if they carry a start time.
                if (visit.type == TaskType.appointment && visit.startAt != null) {
                    html.append( "<td style=\"padding:5px;font-size:10pt\">" + visit.startAt!!.dateToString(DateFormat.humanReadableDateAndTime.format, TimeZoneType.local))
                    html.append("</td>")
                } else {
                    html.append("<td></td>")
                }

                // The end time is shown for any task type when endAt is set.
                if (visit.endAt != null) {
                    html.append( "<td style=\"padding:5px;font-size:10pt\">"  + visit.endAt!!.dateToString(DateFormat.humanReadableDateAndTime.format, TimeZoneType.local))
                     html.append( "</td>")
                } else {
                    html.append("<td></td>")
                }

                html.append( "<td style=\"padding:5px;font-size:10pt\">")
                // Every task must have a status: status!! throws NullPointerException when it is
                // null. The label is the resource found by the status description, or that
                // description itself, inserted without escaping.
                html.append( "<b>" + (AppDelegate.res.stringFromResourcesByName(visit.status!!.description) ?: visit.status!!.description) + "</b>")
                html.append( "</td>")

                html.append( "</tr>")
                html.append( "<tr>")
                html.append( "<td colspan=\"5\" style=\"padding:5px;font-size:10pt\">")
                html.append( "<b>" + escapeHtml(visit.title.capitalized()) + "</b>")

                // Location (italic) and description lines are each added only when not empty.
                if (visit.location.isNotEmpty()) {
                    html.append("<br/><i>" + escapeHtml(visit.location) + "</i>")
                }

                if (visit.description.isNotEmpty()) {
                    html.append("<br/>${escapeHtml(visit.description)}")
                }

                // Closed sections add who closed the task and when, the close description, and one
                // "- " line per close result. closeDate!! means every task returned for the closed
                // type must have a close date.
                if (type == ReportVisitsHTMLTypes.closed) {
                    val closedBy = AppDelegate.res.getString(R.string.Closed_by)
                    val onDate = AppDelegate.res.getString(R.string.on_date)
                    // A missing assignee name leaves the text as "Closed by  on <date>" rather
                    // than failing.
                    html.append("<br/><span style=\"font-size:8pt\">$closedBy " + escapeHtml(visit.assigneeName
                        ?: "") + " $onDate " + visit.closeDate!!.dateToString(
                        DateFormat.humanReadableDateAndTime.format, TimeZoneType.local
                    ) + "</span>");
                    if (visit.closeDescription.isNotEmpty()) {
                        html.append("<br/>${escapeHtml(visit.closeDescription)}")
                    }
                    for (closeResult in visit.closeResults) {
                        html.append("<br/>- ${escapeHtml(closeResult.description)}")
                    }
                }

                html.append( "</td>")
                html.append( "</tr>")

                // A task without work logs gets the bordered separator row at once. A task with
                // logs gets a "Work log" heading row, and the bottom border moves to its last log
                // row instead.
                if (visit.workLog.isEmpty()) {
                    html.append( "<tr><td colspan=\"5\" style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\"></td></tr>")
                } else {
                    html.append( "<tr>")
                    html.append( "<td colspan=\"5\" style=\"padding:5px;font-size:10pt\"><b>" + AppDelegate.res.getString(R.string.Work_log) + "</b></td>")
                    html.append( "</tr>")
                }

                for (log in visit.workLog) {
                    html.append( "<tr>")

                    // The last log is found by comparing GUIDs with workLog.last(), so any log
                    // sharing that GUID also gets the bottom border.
                    if (visit.workLog.lastOrNull() != null && log.GUID == visit.workLog.last().GUID) {
                        html.append( "<td colspan=\"5\" style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">")
                    } else {
                        html.append( "<td colspan=\"5\" style=\"padding:5px;font-size:10pt\">")
                    }

                    if (log.description.isNotEmpty()) {
                        html.append(escapeHtml(log.description))
                    }
                    var logDate = log.date.dateToString(DateFormat.humanReadableDateAndTime.format, TimeZoneType.local)
                    // Time spent is appended to the log date only when time tracking is active and
                    // the value is above zero. The rep name and date are shown for every log.
                    if (UserSettings.isTimeTrackingActive() && log.timeSpent != null && log.timeSpent!! > 0) {
                        logDate += " (" + GeneralUtils.secondsToHumanAsString(log.timeSpent!!) + ")"
                    }
                    html.append("<br/><span style=\"font-size:8pt\">${escapeHtml(log.repName)} $logDate</span>")
                    html.append( "</td>")
                    html.append( "</tr>")
                }
            }
            html.append("<!-- END ITERATION VISITS ROW -->")
            html.append("</tbody>")
            html.append("</table>")
            html.append("<!--END VISITS DATA TABLE-->")
        }
        return html.toString()
    }

    /**
     * Escapes the five characters that are special in HTML text and attributes, so user data
     * cannot open tags or break out of a quoted attribute. For example, a<b & 'c' becomes a&lt;b
     * &amp; &#39;c&#39;. The value goes through toString(), so a null argument renders as the text
     * "null".
     */
    private fun escapeHtml(value: Any?): String {
        val text = value.toString()
        // Presized to the input length; each escaped character only grows the builder.
        val escaped = StringBuilder(text.length)
        for (c in text) {
            // Characters other than the five listed pass through unchanged, including non-ASCII
            // text, which the UTF-8 meta tag covers.
            when (c) {
                '&' -> escaped.append("&amp;")
                '<' -> escaped.append("&lt;")
                '>' -> escaped.append("&gt;")
                '"' -> escaped.append("&quot;")
                '\'' -> escaped.append("&#39;")
                else -> escaped.append(c)
            }
        }
        return escaped.toString()
    }

    // Builds the HTML payment-collection summary table, including per-report rows,
    // nested invoice rows and totals.
    private fun getPaymentCollectionInHTML(from: Date, to: Date, debug: Boolean): String{
        // One row of this list is one collection document. Its individual invoice payments are
        // read further down by its stamp.
        val reports: List<KRPaymentsCollectedReport> = KRPaymentsCollectedRepository.getReport(from = from, to = to)

        var collectionReportHTML = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + AppDelegate.res.getString(R.string.Collection_summary).uppercase() + "</h4>"

        // With no collections, the section is just the heading plus the "no data" line, and the
        // per-method totals query is never run.
        if(reports.isEmpty())
            return collectionReportHTML + "<span style=\"font-size:10pt\">" + AppDelegate.res.getString(R.string.No_data_found) + "</span>"

        collectionReportHTML += "<!--PAYMENT TABLE-->"
        collectionReportHTML += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"

        collectionReportHTML += "<thead>"
        collectionReportHTML += "<tr>"

        collectionReportHTML += "<th style=\"width: 35%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Customer) + "</th>"
        collectionReportHTML += "<th style=\"width: 30%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.City) + "</th>"
        collectionReportHTML += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Date) + "</th>"
        collectionReportHTML += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Type) + "</th>"
        // The column header text is written out literally rather than taken from resources, and it
        // holds the isBestreta marker of each row.
        collectionReportHTML += "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\">Bestreta</th>"
        collectionReportHTML += "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\"></th>"

        collectionReportHTML += "</tr>"
        collectionReportHTML +=  "</thead>"
        collectionReportHTML +=  "<tbody>"

        if (debug)
            Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 6: Rapports/management.js -> get - collects: " + reports.count(), AuditLogArea.global)

        // Running grand total of each report's collectionAmount, not of the per-invoice amounts.
        // For example, two reports of 100.0 and 250.5 give 350.5 in the final row.
        var reportTotalCollected = 0.toDouble()

        for (report in reports){

            if (debug)
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 7: Rapports/management.js -> get - collect(\"+i+\"): " + report.stamp + "\" + JSON.stringify(list[i])", AuditLogArea.global)

            // The collection date is formatted without a timeZoneType argument, unlike the
            // local-time dates in the visit and lead sections.
            var collectionDate = report.collectionDate.dateToString(DateFormat.humanReadableDate.format)
            // Only the value 1 counts as set and shows "X"; any other value, 0 or otherwise, shows
            // "-".
            var bestreta = if(report.isBestreta == 1) "X" else "-"
            // The trade name or the fiscal name is shown, depending on the user setting; the
            // account code goes on a second line.
            var customerName = if(UserSettings.predominatesTradeName()) report.tradeName else report.fiscalName

            collectionReportHTML += "<!--BEGIN ROW -->"
            collectionReportHTML +=  "<tr>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlText(customerName)  + "<br/>" + htmlText(report.accountCode) + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlText(report.city)  + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + collectionDate  + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlText(report.collectionMethod)  + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">" + bestreta  + "</td>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\"></td>"
            collectionReportHTML +=  "</tr>"

            // One extra query per collection report, keyed by its stamp, so the number of queries
            // grows with the number of reports.
            val collects: List<KRPaymentsCollected> = KRPaymentsCollectedRepository.getBy(report.stamp)

            if(debug){
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 7.1: Rapports/management.js -> get - individial collects: " + collects.count(), AuditLogArea.global)
            }

            // Observations, when present, get their own row spanning five of the six columns.
            if(report.observations.isNotEmpty()){
                collectionReportHTML +=  "<tr>"
                collectionReportHTML +=  "<td colspan=\"5\">${htmlText(report.observations)}</td>"
                collectionReportHTML +=  "</tr>"
            }

            // The nested invoice table is opened only when there are payments. It sits in a row
            // whose first cell is blank, so it is indented by one column.
            if(collects.isNotEmpty()){
                collectionReportHTML += "<tr>"
                collectionReportHTML += "<td colspan=\"1\">&nbsp;</td>"
                collectionReportHTML += "<td colspan=\"5\">"
                collectionReportHTML += "<table style=\"width:100%\">"
                collectionReportHTML += "<tr>"
                collectionReportHTML += "<th style=\"border-bottom:1px solid #ddd;padding:3px; font-size:10pt;text-align:left;color:#999\">${AppDelegate.res.getString(R.string.Invoice)}</th>"
                collectionReportHTML += "<th style=\"border-bottom:1px solid #ddd; padding:3px; font-size:10pt;text-align:left;color:#999\">${AppDelegate.res.getString(R.string.Expiration)}</th>"
                collectionReportHTML += "<th style=\"border-bottom:1px solid #ddd;padding:3px; font-size:10pt;text-align:left;color:#999\">${AppDelegate.res.getString(R.string.Total)}</th>"
                collectionReportHTML += "<th style=\"border-bottom:1px solid #ddd; padding:3px; font-size:10pt;text-align:right;color:#999\">${AppDelegate.res.getString(R.string.Amount_collected)}</th>"
                collectionReportHTML += "</tr>"
            }

            for (payment in collects) {

                if(debug){
                    Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 7.2: Rapports/management.js -> get - collect(\"+k+\"): \" + JSON.stringify(payments[k]) --- " + payment.stamp, AuditLogArea.global)
                }

                if(debug){
                    Logger.sharedInstance.trace(LogLevel.debug,"DEBUG POINT 7.3: Rapports/management.js -> get - collect(\"+k+\"): \" + JSON.stringify(payment)--- " + payment.stamp, AuditLogArea.global)
                }

                // Payments with an empty invoice number are skipped and add no row.
                if(payment.invoice.isNotEmpty()){
                    collectionReportHTML +=  "<tr>"
                    collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;color:#999\">${htmlText(payment.invoice)}</td>"
                    // A null due date leaves the expiration cell empty.
                    collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;color:#999\">${if (payment.billDueDate != null) payment.billDueDate!!.dateToString(DateFormat.humanReadableDate.format) else ""}</td>"
                    // The "Total" column shows the payment's collectionAmount; the "Amount
                    // collected" column shows amountCollected. Both are formatted with the user's
                    // currency symbol.
                    collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;color:#999\">${GeneralUtils.formatPrice(payment.collectionAmount, currencySymbol = UserSettings.currencySymbol())}</td>"
                    collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;color:#999\">${GeneralUtils.formatPrice(payment.amountCollected, currencySymbol = UserSettings.currencySymbol())}</td>"
                    collectionReportHTML +=  "</tr>"
                }
            }

            // The report total row is written after the payments. When there are payments it lands
            // inside the nested table, which is closed right after; otherwise it sits directly in
            // the outer table.
            collectionReportHTML +=  "<tr>"
            collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;\" colspan=\"4\"><b>${AppDelegate.res.getString(R.string.Total)}: &nbsp;${GeneralUtils.formatPrice(report.collectionAmount, currencySymbol = UserSettings.currencySymbol())}</b></td>"
            collectionReportHTML +=  "</tr>"
            if(collects.isNotEmpty()){
                collectionReportHTML +=  "</table>"
                collectionReportHTML +=  "</td>"
                collectionReportHTML +=  "</tr>"
            }
            collectionReportHTML +=  "<!--END ROW-->"

            reportTotalCollected += report.collectionAmount

        }

        collectionReportHTML += "<!-- SUPER TOTAL ROW -->"
        collectionReportHTML += "<tr><td height=60px></td></tr>"

        // Each list element is a map from collection method to amount, and every entry becomes one
        // right-aligned row. For example, [{"Cash": 100.0}, {"Card": 250.5}] gives a Cash row and
        // a Card row. With an empty list the range 0..-1 is empty and no rows are added.
        val totalByMethod = KRPaymentsCollectedRepository.getTotalCollectedByMethod(from = from, to = to)
        for(i in 0..(totalByMethod.count() - 1)){
            for ((key, value) in totalByMethod[i]){
                collectionReportHTML +=  "<tr>"
                collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;background: #edededed;\" colspan=\"6\"><b>${htmlText(key)}: &nbsp;${GeneralUtils.formatPrice(value, currencySymbol = UserSettings.currencySymbol())}</b></td>"
                collectionReportHTML +=  "</tr>"
            }
        }

        collectionReportHTML +=  "<tr>"
        // The grand total row uses reportTotalCollected, which is summed from the report headers
        // during the loop above.
        collectionReportHTML +=  "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:12pt;text-align:right;background: #edededed;\" colspan=\"6\"><b>${AppDelegate.res.getString(R.string.Collected_amount).uppercase()}: &nbsp;${GeneralUtils.formatPrice(reportTotalCollected, currencySymbol = UserSettings.currencySymbol())}</b></td>"
        collectionReportHTML +=  "</tr>"

        collectionReportHTML +=  "<!-- END SUPER TOTAL ROW -->"

        collectionReportHTML +=  "</tbody>"
        collectionReportHTML +=  "</table>"
        collectionReportHTML +=  "<!--END PAYMENT TABLE-->"

        return collectionReportHTML
    }

    private fun getOrdersInHTML(from: Date, to: Date, debug: Boolean): String {
        // Only documents of OrderType.order in the date range are listed here; quotes have their
        // own section.
        val orders = OrderRepository.getForReportHTML(from, to, OrderType.order)

        // The heading string is used as it is, not uppercased like most other section titles.
        var html = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">${AppDelegate.res.getString(R.string.Orders_summary)}</h4>"
        if (orders.isEmpty()) {
            html += "<span style=\"font-size:10pt\">${AppDelegate.res.getString(R.string.No_data_found)}</span>"
        } else {
            html += "<!-- ORDERS TABLE-->"
            html += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
            html += "<thead>"
            html += "<tr>"
            html += "<th style=\"width:8%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Code)}</th>"
            html += "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Customer)}</th>"
            html += "<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.City)}</th>"
            html += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">${AppDelegate.res.getString(R.string.Date)}</th>"
            html += "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\">${AppDelegate.res.getString(R.string.Type)}</th>"
            html += "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">${AppDelegate.res.getString(R.string.Status)}</th>"
            html += "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:left\">${AppDelegate.res.getString(R.string.Items)}</th>"
            html += "<th style=\"width: 20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">${AppDelegate.res.getString(R.string.Amount)}</th>"
            html += "</tr>"
            html += "</thead>"
            html += "<tbody>"

            if (debug) {
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 8: Rapports/management.js -> get - orders: \" + ${orders.size}", AuditLogArea.global)
            }
            for (order in orders) {
                if (debug) {
                    Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 9: Rapports/management.js -> get - order(\"+i+\"): \" + JSON.stringify(_items[i].orderHeader) ---- ${order.id}", AuditLogArea.global)
                }
                // Status text: closedNotSent shows Pending and sent shows Sent. Every other status
                // leaves the cell empty.
                var status = ""
                if (order.status == OrderStatus.closedNotSent) {
                    status = AppDelegate.res.getString(R.string.Pending)
                } else if (order.status == OrderStatus.sent) {
                    status = AppDelegate.res.getString(R.string.Sent)
                }
                val type = AppDelegate.res.getString(R.string.Order)
                // The commercial or fiscal name is chosen by the user setting. A missing
                // customerInformation gives an empty name rather than a failure.
                val customerName: String? = if (UserSettings.predominatesTradeName()!!) order.customerInformation?.commercialName ?: "" else order.customerInformation?.fiscalName ?: ""
                // The amount is the stored subtotal tagged subtotalWithLineDiscHeaderDisc, looked
                // up per order (one query per row). An order without that total shows 0.0.
                val total = OrderTotalRepository.findByCode(order.id, TotalTag.subtotalWithLineDiscHeaderDisc.stringValue)?.value ?: 0.0
                val unifiedCode = order.getUnifiedCode()
                html += "<!--BEGIN ROW -->"
                html += "<tr>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(unifiedCode)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(customerName)}<br/>${escapeHtml(order.customerCode)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(order.customerInformation?.city ?: "")}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${order.created.dateToString(DateFormat.humanReadableDate.format)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$type</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$status</td>"
                // Items is the number of order lines, not a sum of quantities.
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">${order.lines.size}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;\">${GeneralUtils.formatTotal(total, currencySymbol = UserSettings.currencySymbol())}</td>"
                html += "</tr>"
                html += "<!--END ROW-->"
            }
            html += "</tbody>"
            html += "</table>"
            html += "<!-- END ORDERS TABLE-->"
        }
        return html
    }

    private fun getQuotesInHTML(from: Date, to: Date, debug: Boolean): String {
        // Same table and column rules as getOrdersInHTML, applied to OrderType.quote.
        val quotes = OrderRepository.getForReportHTML(from, to, OrderType.quote)
        var html = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + AppDelegate.res.getString(R.string.Quote_summary) + "</h4>"
        if (quotes.isEmpty()) {
            html += "<span style=\"font-size:10pt\">" + AppDelegate.res.getString(R.string.No_data_found) + "</span>"
        } else {
            html += "<!-- QUOTES TABLE-->"
            html += "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
            html += "<thead>"
            html += "<tr>"
            html += "<th style=\"width:8%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Code) + "</th>"
            html += "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Customer) + "</th>"
            html += "<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.City) + "</th>"
            html += "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + AppDelegate.res.getString(R.string.Date) + "</th>"
            html += "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\">" + AppDelegate.res.getString(R.string.Type) + "</th>"
            html += "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">" + AppDelegate.res.getString(R.string.Status) + "</th>"
            html += "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:left\">" + AppDelegate.res.getString(R.string.Items) + "</th>"
            html += "<th style=\"width: 20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">" + AppDelegate.res.getString(R.string.Amount) + "</th>"
            html += "</tr>"
            html += "</thead>"
            html += "<tbody>"

            if (debug) {
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 8: Rapports/management.js -> get - orders: " + quotes.size, AuditLogArea.global)
            }
            for (quote in quotes) {
                if (debug) {
                    Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 9: Rapports/management.js -> get - order(\"+i+\"): \" + JSON.stringify(_items[i].orderHeader)", AuditLogArea.global)
                }
                // Quote status mapping matches orders: Pending for closedNotSent, Sent for sent,
                // empty otherwise.
                val status = if (quote.status == OrderStatus.closedNotSent) AppDelegate.res.getString(R.string.Pending) else if (quote.status == OrderStatus.sent) AppDelegate.res.getString(R.string.Sent) else ""
                val type: String = AppDelegate.res.getString(R.string.Quote)
                val customerName: String? = if (UserSettings.predominatesTradeName()!!) quote.customerInformation?.commercialName ?: "" else quote.customerInformation?.fiscalName ?: ""
                // Same subtotal lookup as for orders; a missing total shows as 0.0.
                val total = OrderTotalRepository.findByCode(quote.id, TotalTag.subtotalWithLineDiscHeaderDisc.stringValue)?.value ?: 0.0
                val unifiedCode = quote.getUnifiedCode()
                html += "<!--BEGIN ROW -->"
                html += "<tr>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(unifiedCode)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(customerName)}<br/>${escapeHtml(quote.customerCode)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${escapeHtml(quote.customerInformation?.city ?: "")}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">${quote.created.dateToString(DateFormat.humanReadableDate.format)}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$type</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$status</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">${quote.lines.size}</td>"
                html += "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;\">${GeneralUtils.formatTotal(total, currencySymbol = UserSettings.currencySymbol())}</td>"
                html += "</tr>"
                html += "<!--END ROW-->"
            }
            html += "</tbody>"
            html += "</table>"
            html += "<!-- END QUOTES TABLE-->"
        }
        return html
    }

    // Builds the HTML tables for the work orders, accounts and contacts reports.
    /**
     * Replaces the five HTML-significant characters with entities so data from the database cannot
     * add tags or break out of an attribute. For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
     * Only data fields go through here; resource strings, dates and formatted totals are inserted
     * as they are.
     */
    private fun htmlEscape(value: Any?): String {
        // A null value renders as the text "null", because it goes through toString before
        // escaping.
        val text = value.toString()
        val sb = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    private fun getWorkOrdersInHTML(fromDate: Date, toDate: Date, debugMode: Boolean): String {
        // Selects documents with isFromBulletin = true and no explicit OrderType. The Type column
        // is therefore worked out per row from each document's own type.
        val orders = OrderRepository.getForReportHTML(fromDate, toDate,
                isFromBulletin = true)

        // res here is AppDelegate.res through the companion import, the same resources as
        // elsewhere.
        var txt = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">" + res.getString(R.string.Workorders_summary).uppercase(Locale.ROOT) + "</h4>"
        // With no work orders the method returns right after the "no data" line, so no table tags
        // are written.
        if (orders.isEmpty()) {
            txt += "<span style=\"font-size:10pt\">" + res.getString(R.string.No_data_found) + "</span>"
            return txt
        }

        txt = txt + "<!-- QUOTES TABLE-->"
        txt = txt + "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
        // COLUMN NAMES
        txt = txt + "<thead>"
        txt = txt + "<tr>"
        // code
        txt = txt + "<th style=\"width:8%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Code) + "</th>"
        // customer
        txt = txt + "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Customer) + "</th>"
        // city
        txt = txt + "<th style=\"width: 25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.City) + "</th>"
        txt = txt + "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Date) + "</th>"
        txt = txt + "<th style=\"width: 5%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:center\">" + res.getString(R.string.Type) + "</th>"
        txt = txt + "<th style=\"width: 10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">" + res.getString(R.string.Status) + "</th>"

        // The Amount column is added only when generateOrderFromWorkOrder is on. Each row checks
        // the same setting again, so header and cells line up only if the setting does not change
        // while the table is built.
        if (UserSettings.generateOrderFromWorkOrder()) {
            txt = txt + "<th style=\"width: 20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt;text-align:right\">" + res.getString(R.string.Amount) + "</th>"
        }
        txt = txt + "</tr>"
        txt = txt + "</thead>"
        // BODY
        txt = txt + "<tbody>"

        if (debugMode) {
            Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 8: Rapports/management.js -> get - orders: \" + _items.length", AuditLogArea.global)
        }
        for (currentOrder in orders) {
            if (debugMode) {
                Logger.sharedInstance.trace(LogLevel.debug, "DEBUG POINT 9: Rapports/management.js -> get - order(\"+i+\"): \" + JSON.stringify(_items[i].orderHeader)", AuditLogArea.global)
            }
            // Same status mapping as orders and quotes: Pending, Sent, or empty for any other
            // status.
            val status = when (currentOrder.status) {
                OrderStatus.closedNotSent -> res.getString(R.string.Pending)
                OrderStatus.sent -> res.getString(R.string.Sent)
                else -> ""
            }
            // Quote-type documents are labelled Quote; every other type is labelled Order.
            val type = if (currentOrder.type == OrderType.quote) res.getString(R.string.Quote) else res.getString(R.string.Order)

            // check how to format the customer name
            val cName = if (UserSettings.predominatesTradeName()) {
                currentOrder.customerInformation?.commercialName ?: ""
            } else {
                currentOrder.customerInformation?.fiscalName ?: ""
            }

            // Subtotal lookup per work order; missing totals become 0.0. The value is only shown
            // when the Amount column is on.
            val total = OrderTotalRepository.findByCode(currentOrder.id, TotalTag.subtotalWithLineDiscHeaderDisc.stringValue)?.value ?: 0.0
            val code = currentOrder.getUnifiedCode()

            txt = txt + "<!--BEGIN ROW -->"
            txt = txt + "<tr>"
            // code
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(code) + "</td>"
            // customer
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(cName) + "<br/>" + htmlEscape(currentOrder.customerCode) + "</td>"
            // city
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(currentOrder.customerInformation?.city ?: "") + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + currentOrder.created.dateToString(DateFormat.humanReadableDate.format) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$type</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt;text-align:center\">$status</td>"
            if (UserSettings.generateOrderFromWorkOrder()) {
                txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:3px;font-size:10pt;text-align:right;\">" + GeneralUtils.formatTotal(total, currencySymbol = UserSettings.currencySymbol()) + "</td>"
            }
            txt = txt + "</tr>"
            txt = txt + "<!--END ROW-->"
        }
        txt = txt + "</tbody>"
        txt = txt + "</table>"
        txt = txt + "<!-- END ORDERS TABLE-->"

        return txt
    }

    private fun getAccountsInHTML(fromDate: Date, toDate: Date, accountType: AccountType): String {
        val accounts = AccountRepository.getAccountItemsForHTMLReport(fromDate, toDate, accountType)

        // The customer type gets the Show_Customers title. Every other AccountType gets the
        // Show_Prospects title.
        val title = if (accountType == AccountType.customer) {
            res.getString(R.string.Show_Customers).uppercase(Locale.ROOT)
        } else {
            res.getString(R.string.Show_Prospects).uppercase(Locale.ROOT)
        }

        var txt = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">$title</h4>"
        // Returns early with the "no data" line when no accounts were created in the range.
        if (accounts.isEmpty()) {
            txt += "<span style=\"font-size:10pt\">" + res.getString(R.string.No_data_found) + "</span>"
            return txt
        }

        txt = txt + "<!-- QUOTES TABLE-->"
        txt = txt + "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
        // COLUMN NAMES
        txt = txt + "<thead>"
        txt = txt + "<tr>"
        // code
        txt = txt + "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Code) + "</th>"
        // company
        txt = txt + "<th style=\"width:50%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Name) + "</th>"
        // city
        txt = txt + "<th style=\"width:25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.City) + "</th>"
        // date
        txt = txt + "<th style=\"width:15%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Date) + "</th>"
        txt = txt + "</tr>"
        txt = txt + "</thead>"
        // BODY
        txt = txt + "<tbody>"
        for (acc in accounts) {
            txt = txt + "<!--BEGIN ROW -->"
            txt = txt + "<tr>"
            // Code, main name and city are escaped; the created date is formatted with the
            // human-readable date format.
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(acc.code) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(acc.mainName) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(acc.city) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + acc.created.dateToString(DateFormat.humanReadableDate.format) + "</td>"
            txt = txt + "</tr>"
            txt = txt + "<!--END ROW-->"
        }

        txt = txt + "</tbody>"
        txt = txt + "</table>"
        txt = txt + "<!-- END QUOTES TABLE-->"

        return txt
    }

    private fun getContactsInHTML(fromDate: Date, toDate: Date): String {
        val contacts = ContactRepository.getContactsForHTMLReport(fromDate, toDate)

        // The title is used as it is, not uppercased like the accounts title.
        val title = res.getString(R.string.Show_Contacts)

        var txt = "<h4 style=\"font-size:9pt; color:#232323; font-weight: bold; margin:0 0 8px; padding:0;\">$title</h4>"
        // Returns early with the "no data" line when no contacts match the range.
        if (contacts.isEmpty()) {
            txt += "<span style=\"font-size:10pt\">" + res.getString(R.string.No_data_found) + "</span>"
            return txt
        }

        txt = txt + "<!-- QUOTES TABLE-->"
        txt = txt + "<table style=\"width:100%;font-family: arial;color:#666; text-align: left;\" cellpadding=\"0\" cellspacing=\"0\">"
        // COLUMN NAMES
        txt = txt + "<thead>"
        txt = txt + "<tr>"
        // code
        txt = txt + "<th style=\"width:10%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Code) + "</th>"
        // name
        txt = txt + "<th style=\"width:30%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Name) + "</th>"
        // contact information
        txt = txt + "<th style=\"width:25%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Contact_information) + "</th>"
        // accounts
        txt = txt + "<th style=\"width:20%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Company) + "</th>"
        // date
        txt = txt + "<th style=\"width:15%;border-bottom:1px solid #ddd;border-top:1px solid #ddd; padding:5px; background: #ededed;font-size:10pt\">" + res.getString(R.string.Date) + "</th>"
        txt = txt + "</tr>"
        txt = txt + "</thead>"
        // BODY
        txt = txt + "<tbody>"
        for (contact in contacts) {
            txt = txt + "<!--BEGIN ROW -->"
            txt = txt + "<tr>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(contact.code) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(contact.getName()) + "</td>"
            // Contact information comes from getContactInfo as one string and is escaped as a
            // whole.
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + htmlEscape(contact.getContactInfo()) + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">"
            // Every linked account's name goes on its own line in the Company cell; a contact
            // without accounts gets an empty cell.
            for (acc in contact.accounts) {
                txt = txt + htmlEscape(acc.mainName) + "<br/>"
            }
            txt = txt + "</td>"
            txt = txt + "<td style=\"border-bottom:2px solid #ededed;padding:5px;font-size:10pt\">" + contact.created.dateToString(DateFormat.humanReadableDate.format) + "</td>"
            txt = txt + "</tr>"
            txt = txt + "<!--END ROW-->"
        }
        txt = txt + "</tbody>"
        txt = txt + "</table>"
        txt = txt + "<!-- END QUOTES TABLE-->"

        return txt
    }
}
