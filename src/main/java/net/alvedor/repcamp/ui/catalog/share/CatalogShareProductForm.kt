/*
 * Shows a form dialog where the user picks how many products go on each page and which language to
 * use. It then renders the given products to HTML, turns that into a PDF and opens the PDF in a
 * viewer. setupForm builds one section with two spinner rows keyed by the Tags values, and
 * onValueChange copies each selection into numberOfProducts or language. The toolbar save button
 * shows a loading dialog, builds the HTML through CartController and loads it into a WebView that
 * is never added to a layout. Once the page finishes, CatalogController saves the view as a PDF
 * and PdfViewerFrg shows the file.
 */
package net.alvedor.repcamp.ui.catalog.share

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.ui.generic.pdfViewer.PdfViewerFrg
import net.alvedor.repcamp.utils.extensions.stringFromResourcesByName

class CatalogShareProductForm(var products: ArrayList<Product>) : FormBuilder() {
   /**
    * onValueChange compares these row tags to tell which field changed.
    */
   private enum class Tags(val value: String){
       NUM_OF_PRODUCTS("num_of_products"),
       LANGUAGE("language")
   }

    var language: String = UserSettings.language()
    /**
     * The default of 2 matches the spinner's initial FormRowValueObject(2, "2") in setupForm.
     */
    var numberOfProducts = 2

    companion object {
        val TAG = "CatalogShareProductForm"
    }

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Pressing back goes to shouldDismiss, which dismisses the dialog directly.
        return object : Dialog(requireContext(), theme) {
            public override fun onBackPressed() = shouldDismiss()
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
    }

    private fun setToolbar() {
        // Clearing before inflating keeps form_menu's items from appearing twice when the toolbar
        // already holds them.
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu)
        binding.toolbar.title = getString(R.string.Share)

        binding.toolbar.setOnMenuItemClickListener {
            // Only the save item starts the export, yet every menu click is reported as handled by
            // the return below.
            if(it?.itemId == R.id.save_btt) {
                val loadingDialog = LoadingDialog(requireContext()).apply { startLoadingDialog(cancelable = true) }

                // MainScope dispatches on the main thread, which WebView creation and loading
                // need.
                MainScope().launch {
                    val webView = WebView(requireContext())
                    webView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

                    webView.settings.builtInZoomControls = true
                    webView.settings.displayZoomControls = false

                    try {
                        // Uses the numberOfProducts and language values in effect at the moment
                        // save is tapped.
                        val html: String =
                            CartController.sharedInstance().shareProducts(requireContext(), products, language, numberOfProducts)

                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

                        // Once the HTML is rendered, export it to PDF and show it
                        webView.setWebViewClient(object : WebViewClient() {
                            override fun onPageFinished(view: WebView, url: String) {
                                // When the callback gives a null path, no viewer opens, but the
                                // loading dialog is still dismissed below.
                                CatalogController.sharedInstance().savePDF(requireActivity(), webView) { filePath: String? ->
                                    if (filePath != null)
                                        PdfViewerFrg(filePath, title = getString(R.string.Catalog)).show(parentFragmentManager.beginTransaction(), "PdfViewerFrg")
                                }

                                loadingDialog.dismissDialog()
                            }
                        })
                    } catch (e: Exception) {
                        // Only exceptions thrown while building or loading the HTML reach this
                        // handler. onPageFinished runs later, outside the try block.
                        loadingDialog.dismissDialog()
                        CustomToast.make(requireContext(), getString(R.string.Something_when_wrong_try_again_later))
                    }
                }
            }
            return@setOnMenuItemClickListener true
        }
    }

    override fun setupForm() {
        super.setupForm()
        form = FormManager()
        // The section title ends with the number of shared products, for example a title ending in
        // 5 for five products.
        val formSection = form.formSection(title = "${getString(R.string.Shared_items)} ${products.size}")
        formSection.addRow(FormRow(Tags.NUM_OF_PRODUCTS.value, FormRowTypes.spinner, getString(R.string.Number_of_products_per_page), FormRowValueObject(2, "2"), spinnerArray = numberOfProductsOptions()))
        // The initial label is the string resource named after the user's language code, or the
        // code itself when no such resource exists.
        formSection.addRow(FormRow(Tags.LANGUAGE.value, FormRowTypes.spinner, getString(R.string.Language), FormRowValueObject(UserSettings.language(), resources.stringFromResourcesByName(UserSettings.language()) ?: UserSettings.language()), spinnerArray = getLanguages()))
        form.addFormSection(formSection)
        createForm()
    }

    private fun numberOfProductsOptions(): ArrayList<FormRowValueObject> {
        val list = ArrayList<FormRowValueObject>()
        list.add(FormRowValueObject(1, "1"))
        list.add(FormRowValueObject(2, "2"))
        list.add(FormRowValueObject(3, "3"))
        list.add(FormRowValueObject(4, "4"))

        return list
    }

    private fun getLanguages(): ArrayList<FormRowValueObject>{
        val list = ArrayList<FormRowValueObject>()
        // The value stored in each row is the language code, and that code is what onValueChange
        // copies into language.
        list.add(FormRowValueObject("en", AppDelegate.res.getString(R.string.English))) // English
        list.add(FormRowValueObject("es", AppDelegate.res.getString(R.string.Spanish))) // Spanish
        list.add(FormRowValueObject("ca", AppDelegate.res.getString(R.string.Catalan))) // Català

        return list
    }
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int){
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // A null value leaves the current selection unchanged.
        if(newValue != null){
            when {
                // A value that is not an Int resets the page count to 2, and a language value that
                // is not a String becomes an empty string.
                row.tag == Tags.NUM_OF_PRODUCTS.value -> numberOfProducts = ((newValue as? FormRowValueObject)?.value as? Int) ?: 2
                row.tag == Tags.LANGUAGE.value-> language = ((newValue as? FormRowValueObject)?.value as? String) ?: ""
            }
        }
    }

    /**
     * Does nothing when the dialog is null.
     */
    private fun shouldDismiss() { dialog?.let { it.dismiss() } }
}
