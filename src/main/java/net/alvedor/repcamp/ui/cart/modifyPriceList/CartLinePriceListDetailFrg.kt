/*
 * Shows a read-only dialog with one price list line's details for a product: its price, three
 * discounts, bonus and price factor. Android calls onCreate to set the dialog style, onCreateView
 * to inflate the binding, and onViewCreated to fill the toolbar and then the fields. onDestroyView
 * clears the shared binding.
 */
package net.alvedor.repcamp.ui.cart.modifyPriceList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.CartLinePriceListDetailFragmentBinding
import net.alvedor.repcamp.db.repositories.alvedor.KRPricesRepository
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.domain.company.PriceListLine
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

class CartLinePriceListDetailFrg(
    val productCode: String,
    val priceList: PriceList,
    val priceListLine: PriceListLine
): FormDialogFragment(FormDialogTransition.fromLeft) {

    private var _binding: CartLinePriceListDetailFragmentBinding? = null
    /**
     * The binding is null before onCreateView and after onDestroyView, so every access uses a safe
     * call, and writes made outside that window are silently skipped.
     */
    private val binding get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CartLinePriceListDetailFragmentBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        loadData()
    }

    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon
            ?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        // The back arrow only dismisses the dialog; nothing is returned to the caller.
        binding?.toolbar?.setNavigationOnClickListener { dialog?.dismiss() }
        // The title joins the line's price list code and description with " - " through
        // separateTextBy.
        binding?.toolbar?.title = priceListLine.priceListCode.separateTextBy(priceListLine.priceListDesc," - ")
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
    }

    private fun loadData() {
        binding?.priceLabel?.text = getText(R.string.Price)
        // The price is formatted with the user's currency symbol only when it is non-null and
        // above zero, so a null or 0 price shows " - ".
        binding?.price?.text =
            if (priceListLine.price != null && priceListLine.price!! > 0)
                GeneralUtils.formatPrice(priceListLine.price!!, currencySymbol = UserSettings.currencySymbol())
            else " - "

        binding?.disc1Label?.text = getString(R.string.Disc) + " 1"
        // Each discount shows its value followed by "%" only when positive; zero or negative shows
        // " - ".
        binding?.disc1?.text = if(priceListLine.disc1 > 0) "${priceListLine.disc1}%" else " - "

        binding?.disc2Label?.text = getString(R.string.Disc) + " 2"
        binding?.disc2?.text = if(priceListLine.disc2 > 0) "${priceListLine.disc2}%" else " - "

        binding?.disc3Label?.text = getString(R.string.Disc) + " 3"
        binding?.disc3?.text = if(priceListLine.disc3 > 0) "${priceListLine.disc3}%" else " - "

        binding?.bonusLabel?.text = getString(R.string.Bonus)
        // Both numbers are truncated to Int, so minimum 10.0 and bonus 2.0 show "10 + 2". The
        // minimum is shown only when the bonus is positive.
        if(priceListLine.bonus > 0) {
            binding?.bonus?.text = "${priceListLine.minimum.toInt()} + ${priceListLine.bonus.toInt()}"
        } else {
            binding?.bonus?.text = " - "
        }

        binding?.priceFactorLabel?.text = getString(R.string.Price_factor)
        // The price factor is looked up by product code with the price list's code as the tariff
        // code; when no price is found, "1" is shown.
        KRPricesRepository.findPrice(
            productCode = productCode,
            tariffCode = priceList.code
        )?.also {
            binding?.priceFactor?.text = it.priceFactor.toString()
        } ?: run {
            binding?.priceFactor?.text = "1"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    companion object {
        val TAG = "CartLinePriceListDetailFrg"
    }
}
