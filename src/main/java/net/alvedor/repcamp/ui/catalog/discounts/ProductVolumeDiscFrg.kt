/*
 * Shows a Price's rank prices as a volume-discount table inside a dialog. onCreateView inflates
 * the binding, then onViewCreated runs setToolbar, setHeader and loadData, in that order, and each
 * of them writes through the binding. The binding is null outside the span from onCreateView to
 * onDestroyView. setHeader blanks the price column title when no rank has a usable price, and
 * loadData gives the ranks to ProductVolumeDiscAdapter in reverse order.
 */
package net.alvedor.repcamp.ui.catalog.discounts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.Locale

import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.VolumeDiscountsFragmentBinding
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.ui.catalog.discounts.adapter.ProductVolumeDiscAdapter
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment

/**
 * price is the only data source, read by both setHeader and loadData.
 */
class ProductVolumeDiscFrg (
    val price: Price
) : FormDialogFragment() {

    companion object {
        val TAG: String = ProductVolumeDiscFrg::class.java.simpleName
    }

    private var _binding: VolumeDiscountsFragmentBinding? = null
    /**
     * This is null before onCreateView and after onDestroyView, so every ?. access below does
     * nothing at those times.
     */
    private val binding get() = _binding

    lateinit var adapter: ProductVolumeDiscAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // It is applied in onCreate, before the dialog is built, so the DialogStyle theme takes
        // effect.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // When dialog is null, the rounded background is skipped through the safe calls.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)


        // attachToParent is false because the fragment attaches the returned root itself.
        _binding = VolumeDiscountsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These three calls run only once the view exists, since all of them write into binding
        // views.
        setToolbar()
        setHeader()
        loadData()

    }

    private fun setToolbar() {

        //Set the right icon to use in toolbar
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))

        //Dismiss the dialog on navigation click
        binding?.toolbar?.setNavigationOnClickListener { dialog?.dismiss() }

        //Set the title to the toolbar
        binding?.toolbar?.setTitle(getString(R.string.Volume_discounts))

        //Set the toolbar title color
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
    }

    private fun setHeader() {

        // This counts ranks whose price is null or exactly 0.0.
        var disabledRows = 0

        for (rankPrice in price.rankPrices) {
            if (rankPrice.price == null || rankPrice.price == 0.0) {
                disabledRows++
            }
        }

        //Set the title to the header
        binding?.header?.fromTitle?.text = "${getString(R.string.From).uppercase(Locale.ROOT)}(>=)"
        // For example, three ranks all null or 0.0 give disabledRows 3, equal to the size, so the
        // title is blank. An empty rankPrices also gives 0 == 0 and a blank title.
        binding?.header?.priceTitle?.text = if (price.rankPrices.size == disabledRows) "" else getString(R.string.Price).uppercase(Locale.ROOT)
        // The three discount titles are always set, whatever the rank data holds.
        binding?.header?.disc1Title?.text = "${getString(R.string.Disc).uppercase(Locale.ROOT)} 1"
        binding?.header?.disc2Title?.text = "${getString(R.string.Disc).uppercase(Locale.ROOT)} 2"
        binding?.header?.disc3Title?.text = "${getString(R.string.Disc).uppercase(Locale.ROOT)} 3"

    }

    private fun loadData() {

        val context: Context = requireContext()
        // reversed() returns a new list, so the adapter shows the last rank first while
        // price.rankPrices keeps its order.
        val priceRanksRev = price.rankPrices.reversed()

        adapter = ProductVolumeDiscAdapter(context, priceRanksRev)
        binding?.list?.adapter = adapter

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops its view references, so the getter yields null from here on.
        _binding = null
    }

}
