/*
 * Shows a web page in a WebView that fills this fragment, with the action bar titled from a string
 * resource and the address read from UserSettings. The binding is inflated in onCreateView, used
 * in onViewCreated to set up and load the WebView, and cleared in onDestroyView.
 */
package net.alvedor.repcamp.ui.prek

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.PrekFragmentBinding
import net.alvedor.repcamp.domain.company.UserSettings

class PrekFrg: Fragment() {
    private var _binding: PrekFragmentBinding? = null
    private val binding get() = _binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = PrekFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title = (getString(R.string.Portal_PREK))

        binding?.webView?.settings?.loadsImagesAutomatically = true
        binding?.webView?.settings?.useWideViewPort = true
        // Together with useWideViewPort, this zooms the page out so its width fits the screen.
        binding?.webView?.settings?.loadWithOverviewMode = true
        binding?.webView?.settings?.javaScriptEnabled = true
        binding?.webView?.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        binding?.webView?.webViewClient = WebViewClient()
        binding?.webView?.loadUrl(UserSettings.urlPrek() ?: "")

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
