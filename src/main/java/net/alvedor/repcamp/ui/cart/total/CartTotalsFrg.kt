package net.alvedor.repcamp.ui.cart.total

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import kotlin.math.roundToInt

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.TotalTag
import net.alvedor.repcamp.databinding.CartTotalsDialogFragmentBinding
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderTax
import net.alvedor.repcamp.domain.company.OrderTotal
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * CartTotalsFrg — Dialog que muestra el resumen de totales de un pedido.
 *
 * ## Dos versiones de presentación
 *
 * La decisión de qué versión mostrar depende de si el pedido tiene impuestos
 * o exclusión de impuesto:
 *
 * | Versión | Cuándo | Origen de los datos |
 * |---------|--------|---------------------|
 * | **Simple** (V1) | Sin impuestos, sin exclusión de impuesto | [Order.totals] (posiciones 0-4) |
 * | **Compleja** (V2) | Con impuestos o con exclusión de impuesto | [OrderTotal] buscados por TAG |
 *
 * ### Cadena de decisión en [loadData]
 * ```
 * ¿Hay impuestos (order.taxes) O exclusión de impuesto?
 *   SÍ → Versión Compleja (V2):  buscar cada TAG via CartController.findOrderTotalByCode()
 *   NO → Versión Simple (V1):    usar order.totals directamente (posiciones 0-4)
 * ```
 */
class CartTotalsFrg(
    val order: Order
) : DialogFragment() {

    companion object {
        val TAG = "CartTotalsFrg"
    }

    // ─── ViewBinding ─────────────────────────────────────────────────────────

    private var _binding: CartTotalsDialogFragmentBinding? = null
    /**
     * Every access goes through ?., so view updates made after onDestroyView do nothing instead of
     * failing.
     */
    private val binding get() = _binding

    // ─── Lifecycle ───────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, or it has no effect on the
        // dialog window.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // dialog is null when the fragment is not shown as a dialog, and then the rounded
        // background is not set.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)

        _binding = CartTotalsDialogFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configuration = resources.configuration
        // Width is set once the view exists and again on each handled configuration change. For
        // example, 1080 px in portrait gives 972 px, and 2340 px in landscape gives 1404 px.
        // Height always wraps content.
        resizeView(configuration)
        loadData()
    }

    // ─── Carga de datos ──────────────────────────────────────────────────────

    /**
     * Decide qué versión mostrar (simple o compleja) según los totales del pedido.
     *
     * ```
     *  ¿order.taxes no está vacío OR order.isTaxExclude == 1?
     *    ├─ SÍ → Versión compleja:
     *    │       complexVersion.visible = VISIBLE
     *    │       simpleVersion.visible  = GONE
     *    │       cada total se busca por TAG; las filas de impuestos se añaden
     *    │       a orderTotalsTaxesLabelV2
     *    └─ NO → Versión simple:
     *            complexVersion.visible = GONE
     *            simpleVersion.visible  = VISIBLE
     *            si order.totals no está vacío, usar order.totals[0..4] directamente
     *            y la etiqueta de descuento con el porcentaje del cliente
     * ```
     */
    private fun loadData() {
        // Any isTaxExclude value other than 1 counts as not excluded, so an order with no taxes
        // and such a flag still takes the simple version.
        val hasComplexVersion = order.taxes.isNotEmpty() || order.isTaxExclude == 1

        if (hasComplexVersion) {
            binding?.complexVersion?.visibility = View.VISIBLE
            binding?.simpleVersion?.visibility = View.GONE

            // Realizar la búsqueda por TAG de cada total para la vista compleja
            val subtotal = CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.subtotal.stringValue)
            // A TAG with no stored total shows a formatted 0.0, not an empty field.
            binding?.orderTotalsSubtotalV2?.text = getOrderTotalValue(subtotal)

            val discount = CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.lineDiscount.stringValue)
            binding?.orderTotalsDiscountV2?.text = getOrderTotalValue(discount)

            val subTotalDiscLin = CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.subtotalWithLineDiscount.stringValue)
            binding?.orderTotalsSubtotalDiscV2?.text = getOrderTotalValue(subTotalDiscLin)

            // Without a header or cash discount, the whole discount block is hidden, including the
            // subtotal after header discount, and neither TAG is looked up.
            if (order.discount > 0 || order.cashDiscount > 0) {
                val specialDiscount = CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.headerDiscount.stringValue)
                binding?.orderTotalsHeaderDiscV2?.text = getOrderTotalValue(specialDiscount)

                val subTotalDiscHeader = CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.subtotalWithLineDiscHeaderDisc.stringValue)
                binding?.orderTotalsSubtotalWithLineDiscAndHeaderV2?.text = getOrderTotalValue(subTotalDiscHeader)
            } else {
                binding?.discountConstraintLayout?.visibility = View.GONE
            }

            // Kr-Tasa1/Kr-Tasa2 solo se buscan si aplicarResidus1/aplicarResidus2 están
            // activados en UserSettings; si no, el total queda null.
            val totalTaxesKrTasa1 = if (UserSettings.aplicarResidus1()) {
                // When aplicarResidus1 is off the lookup is skipped, so a stored Kr-Tasa 1 total
                // is never shown. Kr-Tasa 2 works the same way with aplicarResidus2.
                CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.krTasa1.stringValue)
            } else null

            val totalTaxesKrTasa2 = if (UserSettings.aplicarResidus2()) {
                CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.krTasa2.stringValue)
            } else null

            // The tax block is hidden only when the order has no taxes and neither Kr-Tasa total
            // is positive. A null total, from a disabled setting or a missing TAG, counts the same
            // as a zero or negative one.
            if (order.taxes.isEmpty() && (totalTaxesKrTasa1 == null || totalTaxesKrTasa1.value <= 0) && (totalTaxesKrTasa2 == null || totalTaxesKrTasa2.value <= 0)) {
                binding?.taxesConstraintLayout?.visibility = View.GONE
            } else {
                // Rows are shown in the order they are added: Kr-Tasa 1, then Kr-Tasa 2, then each
                // order tax, with its equalization row directly under it.
                if (totalTaxesKrTasa1 != null && totalTaxesKrTasa1.value > 0) {
                    addKrTasaRow(totalTaxesKrTasa1)
                }

                if (totalTaxesKrTasa2 != null && totalTaxesKrTasa2.value > 0) {
                    addKrTasaRow(totalTaxesKrTasa2)
                }

                for (orderTax in order.taxes) {
                    getOrderTax(orderTax)
                    // An equalization row needs both the flag set to exactly 1 and a positive
                    // value, so a flagged tax with value 0 gets no extra row.
                    if (orderTax.hasEqualizationTax == 1 && orderTax.equalizationValue > 0) {
                        getOrderTaxWithRQ(orderTax)
                    }
                }
            }

            // The grand total is read by TAG on its own and is not added up from the rows shown
            // above.
            val orderTotal = CartController.sharedInstance().findOrderTotalByCode(order.id, TotalTag.total.stringValue)
            binding?.orderTotalsTotalsV2?.text = getOrderTotalValue(orderTotal)

        } else {
            // Versión simple: los totales ya están en order.totals
            binding?.complexVersion?.visibility = View.GONE
            binding?.simpleVersion?.visibility = View.VISIBLE

            // This relies on order.totals holding at least five entries in this fixed order:
            // subtotal, discount, subtotal after discount, taxes, total. When the list is empty,
            // the labels keep their layout text.
            if (order.totals.isNotEmpty()) {
                binding?.orderTotalsSubtotalV1?.text = order.totals[0].valueText
                // La etiqueta del descuento incluye el porcentaje del cliente si es mayor que 0
                val customerDiscountPercent = order.customerInformation?.discount
                // If there is no customer information or no discount, the label keeps its layout
                // text. A discount of 10.0 appends "10.0%", because Double.toString keeps the
                // decimal.
                if (customerDiscountPercent != null) {
                    binding?.orderTotalsDiscountLabelV1?.text = if (customerDiscountPercent <= 0.0) {
                        getString(R.string.Discount)
                    } else {
                        getString(R.string.Discount) + customerDiscountPercent.toString() + "%"
                    }
                }
                binding?.orderTotalsDiscountV1?.text = order.totals[1].valueText
                binding?.orderTotalsSubtotalDiscV1?.text = order.totals[2].valueText
                binding?.orderTotalsTaxesV1?.text = order.totals[3].valueText
                binding?.orderTotalsTotalsV1?.text = order.totals[4].valueText
            }
        }
    }

    /**
     * Convierte el valor Double de un [OrderTotal] a un string formateado con el símbolo de moneda.
     * Si el total es null (no existe para ese TAG) formatea 0.0.
     */
    private fun getOrderTotalValue(orderTotal: OrderTotal?): String =
        if (orderTotal != null) GeneralUtils.formatTotal(orderTotal.value, currencySymbol = UserSettings.currencySymbol())
        else GeneralUtils.formatTotal(0.0, currencySymbol = UserSettings.currencySymbol())

    /**
     * Añade una fila al contenedor `orderTotalsTaxesLabelV2` para el recargo de equivalencia
     * de un [OrderTax] específico (cuando [OrderTax.hasEqualizationTax]=1 y hay valor).
     *
     * Muestra " + EQ_TAX {tasa}" con el [OrderTax.equalizationValueText] a la derecha.
     */
    private fun getOrderTaxWithRQ(orderTax: OrderTax) {
        // ─── FrameLayout principal (una fila por impuesto) ─────────────────────────────────────────────
        val frameLayout = FrameLayout(requireContext())
        val frameLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        frameLayout.layoutParams = frameLayoutParams

        // ─── Etiqueta del impuesto (izquierda, con la tasa) ──────────────────────────────────────────
        val textViewIvaWithTaxRate = TextView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The label shows the equalization rate text, and the amount appears in the right-hand
            // view.
            it.text = " + EQ_TAX " + orderTax.equalizationRateText
        }
        frameLayout.addView(textViewIvaWithTaxRate)

        // ─── Valor del impuesto (derecha) ─────────────────────────────────────────
        val textViewIvaWithTaxRateValue = TextView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            it.text = orderTax.equalizationValueText // "5,00"
            // Both TextViews fill the row's width inside the FrameLayout and overlap. END gravity
            // keeps the amount on the right while the label stays left.
            it.gravity = Gravity.END
        }
        frameLayout.addView(textViewIvaWithTaxRateValue)

        binding?.orderTotalsTaxesLabelV2?.addView(frameLayout)
    }

    /**
     * Añade una fila al contenedor `orderTotalsTaxesLabelV2` para un [OrderTax] específico.
     *
     * Cada fila muestra:
     * - Izquierda: [OrderTax.description] (ej. "IVA 21%")
     * - Derecha: [OrderTax.valueText] (ej. "€5,00") con `gravity=END`
     *
     * @param orderTax El impuesto del pedido a mostrar en esta fila.
     */
    private fun getOrderTax(orderTax: OrderTax) {
        // ─── FrameLayout principal (una fila por impuesto) ─────────────────────────────────────────────
        val frameLayout = FrameLayout(requireContext())
        val frameLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        frameLayout.layoutParams = frameLayoutParams

        // ─── Etiqueta del impuesto (izquierda) ───────────────────────────────────
        val textViewIva = TextView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            it.text = orderTax.description // "IVA 21%"
        }
        frameLayout.addView(textViewIva)

        // ─── Valor del impuesto (derecha) ─────────────────────────────────────────
        val textViewIvaValue = TextView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            it.text = orderTax.valueText // "€5,00"
            // As in the equalization row, both views fill the width and only the gravity separates
            // the label from the amount.
            it.gravity = Gravity.END
        }
        frameLayout.addView(textViewIvaValue)

        binding?.orderTotalsTaxesLabelV2?.addView(frameLayout)
    }

    /**
     * Añade una fila al contenedor `orderTotalsTaxesLabelV2` para un total Kr-Tasa ([OrderTotal]).
     *
     * La etiqueta muestra " + EQ_TAX " seguido del valor formateado, y el valor a la derecha.
     */
    private fun addKrTasaRow(orderTotal: OrderTotal) {
        // ─── FrameLayout principal (una fila por impuesto) ─────────────────────────────────────────────
        val frameLayout = FrameLayout(requireContext())
        val frameLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        frameLayout.layoutParams = frameLayoutParams

        // ─── Etiqueta del impuesto (izquierda) ──────────────────────────────────────────
        val textViewKrTasa = TextView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            it.text = " + EQ_TAX " + getOrderTotalValue(orderTotal)
        }
        frameLayout.addView(textViewKrTasa)

        // ─── Valor del impuesto (derecha) ─────────────────────────────────────────
        val textViewKrTasaValue = TextView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            it.text = getOrderTotalValue(orderTotal)
            // The amount is formatted with the same currency symbol as the other V2 totals.
            it.gravity = Gravity.END
        }
        frameLayout.addView(textViewKrTasaValue)

        binding?.orderTotalsTaxesLabelV2?.addView(frameLayout)
    }

    // ─── Resize ──────────────────────────────────────────────────────────────

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This runs only when the activity handles the rotation itself. Otherwise the fragment is
        // recreated and onViewCreated resizes it.
        resizeView(newConfig)
    }

    /** Ajusta el tamaño del dialog: 60% del ancho en landscape, 90% en portrait. */
    private fun resizeView(configuration: Configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val percentage: Double = 0.6
            // roundToInt rounds half up, so 1081 * 0.6 = 648.6 becomes 649.
            val width = (resources.displayMetrics.widthPixels * percentage).roundToInt()
            val height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            dialog?.window?.setLayout(width, height)
        } else {
            val percentage: Double = 0.9
            val width = (resources.displayMetrics.widthPixels * percentage).roundToInt()
            val height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            dialog?.window?.setLayout(width, height)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped here so the fragment does not keep the destroyed view hierarchy.
        // The next onCreateView builds a new one, and loadData adds the tax rows again on a fresh
        // container.
        _binding = null
    }
}
