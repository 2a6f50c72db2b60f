package net.alvedor.repcamp.api.services

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.webkit.WebView
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.db.repositories.ReportsRepository
import net.alvedor.repcamp.db.repositories.alvedor.KRSaleStatisticsRepository
import net.alvedor.repcamp.domain.application.charts.ChartItem
import net.alvedor.repcamp.domain.application.charts.ChartItemType
import net.alvedor.repcamp.domain.company.Pollinico
import net.alvedor.repcamp.domain.company.Quarter
import net.alvedor.repcamp.domain.company.ReportType
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.generic.webViewToPdf.WebViewToPdf
import java.io.File
import java.util.Date
import java.util.Locale

class ReportsController {

    private companion object {
        /**
         * These lists are filled once, when the companion is first used, so the labels keep the
         * locale that was active at that moment.
         */
        val months1Q: ArrayList<String>
        val months2Q: ArrayList<String>
        val months3Q: ArrayList<String>
        val months4Q: ArrayList<String>
        val months: ArrayList<String>

        // Month labels per quarter, plus the whole year
        init {
            months1Q = arrayListOf()
            months1Q.add(AppDelegate.res.getString(R.string.jan))
            months1Q.add(AppDelegate.res.getString(R.string.feb))
            months1Q.add(AppDelegate.res.getString(R.string.mar))

            months2Q = arrayListOf()
            months2Q.add(AppDelegate.res.getString(R.string.apr))
            months2Q.add(AppDelegate.res.getString(R.string.may))
            months2Q.add(AppDelegate.res.getString(R.string.jun))

            months3Q = arrayListOf()
            months3Q.add(AppDelegate.res.getString(R.string.jul))
            months3Q.add(AppDelegate.res.getString(R.string.aug))
            months3Q.add(AppDelegate.res.getString(R.string.sep))

            months4Q = arrayListOf()
            months4Q.add(AppDelegate.res.getString(R.string.oct))
            months4Q.add(AppDelegate.res.getString(R.string.nov))
            months4Q.add(AppDelegate.res.getString(R.string.dec))

            // Holds all twelve labels in calendar order, January to December. The per-month chart
            // depends on this order to line each label up with its value.
            months = arrayListOf()
            months.addAll(months1Q)
            months.addAll(months2Q)
            months.addAll(months3Q)
            months.addAll(months4Q)
        }
    }

    /**
     * Every comparison type reads years[0] and years[1], so callers must pass at least two years.
     * The default empty list would throw IndexOutOfBoundsException. Any other report type returns
     * an empty ChartItem.
     */
    fun getReportAsChartForRepLastSales(type: ReportType, repGUID: String, years: ArrayList<String> = arrayListOf<String>()): ChartItem {
        when (type) {
            ReportType.amountOrders1stQuarter2YearComparision -> {
                val chartItem = ChartItem(AppDelegate.res.getString(R.string.amount_orders_first_quarter),
                        ChartItemType.bar)
                val barValues = ArrayList<BarChartCustom>()
                // The first year is always drawn in colorPrimary and the second in dynamicOrange,
                // so the two series keep the same colours in every chart.
                barValues.add(BarChartCustom(years[0], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[0]), Quarter.first),
                        AppDelegate.res.getColor(R.color.colorPrimary, AppDelegate.res.newTheme())))
                barValues.add(BarChartCustom(years[1], KRSaleStatisticsRepository.numberOfValuesPerMonthAndQuarter(repGUID, arrayListOf(years[1]), Quarter.first),
                        AppDelegate.res.getColor(R.color.dynamicOrange, AppDelegate.res.newTheme())))
                // The label list must have as many entries as each series has values, here the
                // three months of the quarter.
                chartItem.setBarValues(months1Q, barValues)
                return chartItem
            }
            ReportType.amountOrders2ndQuarter2YearComparision -> {
                val chartItem = ChartItem(AppDelegate.res.getString(R.string.amount_orders_first_quarter),
                        ChartItemType.bar)
                val barValues = ArrayList<BarChartCustom>()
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

    fun shouldGenerateData(): Boolean {
        return ReportsRepository.shouldGenerateData()
    }

    fun generateData() {
        ReportsRepository.generateData()
    }

    fun getTopCustomers(column: ReportsRepoColumnName, from: Date, to: Date, repGUID: String? = null, take: Int? = null): Cursor {
        return ReportsRepository.topCustomers(column, from, to, repGUID, take)
    }

    fun getProducts(column: ReportsRepoColumnName, from: Date, to: Date, repGUID: String? = null, take: Int? = null,
                    showingValueIsMoney: Boolean = false): Cursor {
        return ReportsRepository.topProducts(column, from, to, repGUID, take, showingValueIsMoney)
    }

    fun getABCProducts(searchText: String, column: ReportsRepoColumnName, years: ArrayList<String>,
                        accountGUID: String? = null, take: Int): ArrayList<Pollinico> {
        // The repository returns one row per product and year. The loop below folds these into one
        // Pollinico per product code.
        val all = ReportsRepository.abcProducts(searchText, column, years, accountGUID, take)
        val resultA = HashMap<String, Pollinico>()

        for (v in all) {
            // When a code appears again, only its value for that year is added. The title from the
            // first row for that code is kept.
            if (resultA[v.code] != null) {
                resultA[v.code]!!.addValue(v.year.toString(), v.value)
            } else {
                val pollinico = Pollinico(v.code, v.title)
                pollinico.addValue(v.year.toString(), v.value)
                resultA[v.code] = pollinico
            }
        }

        val resultB = arrayListOf<Pollinico>()

        // HashMap iteration order is unspecified, so the list is sorted by code below to keep the
        // output stable. With no rows, the result is an empty list.
        for (v in resultA) {
            resultB.add(v.value)
        }

        return ArrayList<Pollinico>(resultB.sortedBy { it.code })
    }

    fun getABCProductsTotal(column: ReportsRepoColumnName, year: String, accountGUID: String? = null): Double {
        return ReportsRepository.abcProductsTotal(column, year, accountGUID)
    }

    fun saveAndShowPdf(activity: Activity, context: Context, webView: WebView, callback: (name: String?) -> Unit) {
        val user = LoginController.sharedInstance().loggedInUser
        // With no logged-in user, or a user with no name, this stays empty and the file is named
        // "REPORT-.pdf".
        var correctUserName = ""

        if (user != null && user.name != null) {
            correctUserName = CartController.sharedInstance().sanitizeString(user.name!!)
        }

        val fileName = "${context.getString(R.string.Report).toUpperCase(Locale.ROOT)}-$correctUserName.pdf"
        val filePath = FilesAndMedia.generalMediaPath + fileName

        // Removes the earlier report first so that an old file is not left at this path.
        // File.delete returns false when nothing is there, and any exception it throws is ignored.
        try {
            File(filePath).delete()
        }
        catch (e: Exception) {

        }

        // The dialog stays up until the print job calls done.
        val loadingDialog = LoadingDialog(context)
        loadingDialog.startLoadingDialog()

        WebViewToPdf.createWebPrintJob(activity, webView, File(FilesAndMedia.generalMediaPath), fileName, object : WebViewToPdf.Callback {
            override fun done(name: String?) {
                // The dialog is dismissed before the caller runs, so the callback can open the PDF
                // without the dialog on top. name is passed through as given and may be null.
                loadingDialog.dismissLoadingDialog()
                callback(name)
            }

        })
    }

}
