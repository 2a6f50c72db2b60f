/*
 * Shows a generated HTML report in a WebView and offers two toolbar actions: a filter dialog and
 * PDF export. The filter dialog is a ReportsForm that calls back into selectedFilters with new
 * dates and content. That callback stores them and runs loadData again, which rebuilds the HTML.
 * The navigation drawer is locked from onResume until onStop. The view binding is released in
 * onDestroyView.
 */
package net.alvedor.repcamp.ui.reports.general

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient

import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import java.util.Date

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.ReportHTMLContent
import net.alvedor.repcamp.api.services.ReportsController
import net.alvedor.repcamp.databinding.ReportPdfFragmentBinding
import net.alvedor.repcamp.db.repositories.ReportsRepoColumnName
import net.alvedor.repcamp.domain.application.reports.GeneralReport
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.generic.pdfViewer.PdfViewerFrg
import net.alvedor.repcamp.ui.reports.form.ReportsForm
import net.alvedor.repcamp.utils.extensions.getDrawable

/**
 * fromDate, toDate and reportHTMLContent are replaced each time filters are chosen, and loadData
 * always reads their current values.
 */
class ReportPdfFrg(val report: GeneralReport, var fromDate: Date? = null, var toDate: Date? = null, private var reportHTMLContent: ReportHTMLContent) :
    Fragment(), MenuProvider, ReportsForm.ReportsFormInterface
{
    // The binding is nullable so that onDestroyView can drop the view. Every later access uses
    // safe calls, so it does nothing instead of touching a destroyed view.
    private var _binding: ReportPdfFragmentBinding? = null
    private val binding get() = _binding

    override fun onResume()
    {
        super.onResume()
        (activity as MainActivity).lockDrawer()
    }
    override fun onStop()
    {
        super.onStop()
        (activity as MainActivity).unlockDrawer()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        _binding = ReportPdfFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.title = report.title
        binding?.webView?.webViewClient = WebViewClient()
        binding?.webView?.settings?.builtInZoomControls = true
        binding?.webView?.settings?.displayZoomControls = false

        // Tying the provider to the view lifecycle at RESUMED adds the menu only while the
        // fragment is resumed and removes it when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        loadData()
    }
    fun loadData()
    {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

       // The report HTML is built only when both dates are set. Otherwise nothing new is loaded
       // into the WebView, but the loading dialog is still dismissed.
       MainScope().launch {
           if ((fromDate != null) && (toDate != null))
           {
               val html = ReportsController.generateReportHTML(requireContext(), fromDate!!, toDate!!, reportHTMLContent)
               binding?.webView?.loadDataWithBaseURL(null,html, "text/html", "utf-8", null) // directly use the html code as string
           }
            // Dismissal runs in its own coroutine launched after the HTML step.
            MainScope().launch {
                loadingDialog.dismissDialog()
            }
        }
    }
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater)
    {
        (activity as MainActivity).setMenuButtonAsBackButton(true)

        // The empty menu is inflated first, and items are then added with ids 0 and 1, which the
        // findItem calls below rely on.
        menuInflater.inflate(R.menu.empty_toolbar, menu)

        menu.add(0, 0, 0, getString(R.string.Filter))
        menu.findItem(0).apply {
            this.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            this.icon = getDrawable(R.drawable.filter_icon)
            this.icon?.setTint(requireContext().getColor(R.color.fontColor))
            this.setOnMenuItemClickListener {
                // The form gets the current report, content and dates, plus this fragment as
                // listener, so its result comes back through selectedFilters.
                val reportsForm = ReportsForm(report = report, reportHTMLContent = reportHTMLContent, fromDate = fromDate, toDate = toDate, listener = this@ReportPdfFrg)
                reportsForm.show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
                true
            }
        }

        menu.add(0, 1, 0, getString(R.string.View_pdf))
        menu.findItem(1).apply {
            this.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            this.icon = getDrawable(R.drawable.pdf_icon)
            this.icon?.setTint(requireContext().getColor(R.color.fontColor))

        }.setOnMenuItemClickListener {
            // The PDF is made from the WebView's current content. If the callback's path is null,
            // no viewer opens.
            ReportsController.saveAndShowPdf(requireActivity(),requireContext(), binding!!.webView){pdfPath ->
                if (pdfPath != null)
                {
                    val user =  LoginController.sharedInstance().loggedInUser?.getName() ?: ""

                    // For example, company "Acme" and user "Ana" give "Acme / Report - Ana". With
                    // no logged-in user, the subject ends in "- ".
                    val subject = LoginController.sharedInstance().loggedInCompanyName + " / " + getString(R.string.Report) + " - " + user

                    val pdfViewerDialogFrg = PdfViewerFrg(pdfPath, getString(R.string.Report), subject, UserSettings.rapportEmails())
                    pdfViewerDialogFrg.show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
                }
            }
            true
        }

    }
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean
    {
        // Returns false because each item's own click listener from onCreateMenu handles the
        // click.
        return false
    }
    override fun selectedFilters(
        report: GeneralReport,
        reportHTMLContent: ReportHTMLContent?,
        fromDate: Date?,
        toDate: Date?,
        sumColumn: ReportsRepoColumnName,
        showingValueIsMoney: Boolean,
        selectedRep: Rep?,
        take: Int?
    )
    {
        this.fromDate = fromDate
        this.toDate = toDate
        // Only the dates and the report content are kept. The sum column, money flag, rep and take
        // values are not used here.
        this.reportHTMLContent = reportHTMLContent!!
        loadData()
    }
    override fun onDestroyView()
    {
        super.onDestroyView()
        _binding = null
    }
}
