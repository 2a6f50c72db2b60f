package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.domain.application.reports.ReportItem
import net.alvedor.repcamp.domain.company.ReportPage
import net.alvedor.repcamp.domain.company.ReportPageType
import net.alvedor.repcamp.domain.company.ReportType

// Month name lists built from string resources, the list of customer report pages,
// and a report-items lookup.
object ReportsController {

    /**
     * These lists are filled from AppDelegate.res once, when the object is first touched. A later
     * locale change does not refresh them.
     */
    private val months1Q = arrayListOf(
        AppDelegate.res.getString(R.string.January),
        AppDelegate.res.getString(R.string.February),
        AppDelegate.res.getString(R.string.March))

    private val months2Q = arrayListOf(
        AppDelegate.res.getString(R.string.April),
        AppDelegate.res.getString(R.string.May),
        AppDelegate.res.getString(R.string.June)
    )

    private val months3Q = arrayListOf(
        AppDelegate.res.getString(R.string.July),
        AppDelegate.res.getString(R.string.August),
        AppDelegate.res.getString(R.string.September)
    )

    private val months4Q = arrayListOf(
        AppDelegate.res.getString(R.string.October),
        AppDelegate.res.getString(R.string.November),
        AppDelegate.res.getString(R.string.Desember)
    )

    /**
     * Indexes 0 to 11 run January to December, so a 1-based month number needs minus one.
     * monthsShort follows the same order.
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
     * Each getter returns the one stored list, not a copy. A caller that adds, removes or reorders
     * entries changes what every later caller gets.
     */
    fun getMonths1Q(): ArrayList<String> {
        return months1Q
    }

    fun getMonths2Q(): ArrayList<String> {
        return months2Q
    }

    fun getMonths3Q(): ArrayList<String> {
        return months3Q
    }

    fun getMonths4Q(): ArrayList<String> {
        return months4Q
    }

    fun getMonths(): ArrayList<String> {
        return months
    }

    fun getMonthsShort(): ArrayList<String> {
        return monthsShort
    }

    /**
     * A fresh list is built on each call, so its labels follow the resources current at call time.
     * Pages come in a fixed order: current-year sales, two-year sales, three-year item quantity,
     * three-year item amount.
     */
    fun getCustomerReports(): ArrayList<ReportPage> {

        var customerReports = ArrayList<ReportPage>()
        var label: String
        var right: String
        var pageType: ReportPageType
        var reportTypes: ArrayList<ReportType>


        label = AppDelegate.res.getString(R.string.selected_year_sales)
        right = AppDelegate.res.getString(R.string.selected_year_sales_explanation)
        pageType = ReportPageType.barChart
        // Order is the whole year by month first, then quarters 1 to 4.
        reportTypes = arrayListOf(
            ReportType.amountOrdersPerMonthCurrentYear,
            ReportType.amountOrders1stQuarterCurrentYear,
            ReportType.amountOrders2ndQuarterCurrentYear,
            ReportType.amountOrders3rdQuarterCurrentYear,
            ReportType.amountOrders4thQuarterCurrentYear
        )
        customerReports.add(ReportPage(label, right, pageType, reportTypes))

        label = AppDelegate.res.getString(R.string.two_years_sales_comparison)
        right = AppDelegate.res.getString(R.string.two_years_sales_comparison_explanation)
        pageType = ReportPageType.barChart
        reportTypes = arrayListOf(
            ReportType.amountOrdersPerMonth2YearComparision,
            ReportType.amountOrders1stQuarter2YearComparision,
            ReportType.amountOrders2ndQuarter2YearComparision,
            ReportType.amountOrders3rdQuarter2YearComparision,
            ReportType.amountOrders4thQuarter2YearComparision
        )
        customerReports.add(ReportPage(label, right, pageType, reportTypes))

        label = AppDelegate.res.getString(R.string.three_years_quantity_of_articles_comparison)
        right = AppDelegate.res.getString(R.string.three_years_quantity_of_articles_comparison_description)
        // The three-year pages use a list layout and carry a single report type each, unlike the
        // bar-chart pages with five.
        pageType = ReportPageType.threeColumnList
        reportTypes = arrayListOf(
            ReportType.itemsQuantity3YearComparision
        )
        customerReports.add(ReportPage(label, right, pageType, reportTypes))

        label = AppDelegate.res.getString(R.string.three_years_amount_of_articles_comparison)
        right = AppDelegate.res.getString(R.string.three_years_amount_of_articles_comparison_description)
        pageType = ReportPageType.threeColumnList
        reportTypes = arrayListOf(
            ReportType.itemsAmount3YearComparision
        )
        customerReports.add(ReportPage(label, right, pageType, reportTypes))

        return customerReports
    }

    /**
     * Every path returns a new list. For any type it currently comes back empty, whatever
     * accountGUID holds, including null.
     */
    fun getReportAsReportItems(type: ReportType, accountGUID: String?): ArrayList<ReportItem> {

        var reportItems = ArrayList<ReportItem>()

        when (type) {
            ReportType.itemsQuantity3YearComparision -> {

            }

            else -> {}

        }

        return reportItems
    }

}
