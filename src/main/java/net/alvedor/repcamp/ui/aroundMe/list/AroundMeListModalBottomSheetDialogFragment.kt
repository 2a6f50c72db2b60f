/*
 * Presents a bottom sheet that inflates its layout through view binding and, once its view exists,
 * makes the dialog window's status bar translucent and transparent. The style is set in onCreate,
 * before the dialog is built. The window is adjusted in onViewCreated, when requireDialog can
 * already return the dialog.
 */
package net.alvedor.repcamp.ui.aroundMe.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.AroundMeListFragmentBinding

class AroundMeListModalBottomSheetDialogFragment : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(): AroundMeListModalBottomSheetDialogFragment =
            AroundMeListModalBottomSheetDialogFragment()
    }

    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    lateinit var binding: AroundMeListFragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before the dialog is created, so the custom bottom-sheet style applies
        // to it.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AroundMeListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDialog()
    }

    private fun initDialog() {
        // window may be null, in which case both changes are skipped.
        requireDialog().window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        requireDialog().window?.statusBarColor = requireContext().getColor(android.R.color.transparent)
    }

}
