/*
 * Shows a title and an HTML-formatted description in a dialog fragment whose toolbar close icon
 * dismisses it. onCreate sets the style first, and onCreateDialog then builds the dialog with that
 * theme. onCreateView inflates the binding and onViewCreated fills it in. onDestroyView clears the
 * binding so the fragment does not hold the destroyed view.
 */
package net.alvedor.repcamp.ui.generic.fullDesc

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.FullDescriptionFragmentBinding
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.utils.extensions.asHtml

class FullDescriptionFrg(val title: String, val description: String
) : FormDialogFragment() {

    private var _binding: FullDescriptionFragmentBinding? = null
    /**
     * The binding is null before onCreateView and after onDestroyView, which is why every use goes
     * through safe calls.
     */
    private val binding get() = _binding


    companion object{
        val TAG: String = "FullDescriptionFrg"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run in onCreate, because onCreateDialog reads theme when it builds the dialog.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * Back dismisses the dialog directly.
             */
            override fun onBackPressed() {
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FullDescriptionFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Outside taps do not close it, so only the close icon or back can dismiss it.
        dialog?.setCanceledOnTouchOutside(false)

        // asHtml renders markup in description rather than showing the raw tags.
        binding?.description?.text = description.asHtml()


        binding?.toolbar?.setNavigationIcon(R.drawable.close_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener {
            dialog?.dismiss()
        }

        binding?.toolbar?.title = title
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))

        binding?.toolbar?.inflateMenu(R.menu.empty_toolbar)

    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
