/*
 * Builds the rows of a product detail list from data, where each ProductCellObject's tag picks a
 * layout, a view holder and a configuration step. The main section row pulls category,
 * manufacturer, stock and favourite state from CatalogController, combines them with the price,
 * and passes taps to the optional MainCellListeners. The tags row builds a list of status labels
 * and hands it to a nested grid adapter. getView inflates a fresh row on every call and never
 * reuses convertView, so the holder stored in each row's tag serves only the configuration step
 * that follows.
 */
package net.alvedor.repcamp.ui.catalog.detail.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.io.IOException
import java.net.MalformedURLException

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.NoteController
import net.alvedor.repcamp.domain.company.Category
import net.alvedor.repcamp.domain.company.Manufacturer
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.Price
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.catalog.detail.ProductCellObject
import net.alvedor.repcamp.ui.catalog.detail.ProductDetailTag
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.Icons
import net.alvedor.repcamp.utils.ImageUtils
import net.alvedor.repcamp.utils.extensions.asHtml
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * Adapter over a fixed list: the position is used directly as the index into data and as the item
 * id. listener is nullable, and when it is null, taps on the main section do nothing.
 */
class ProductDetailAdapter(val context: Context, val product: Product, val price: Price, val data: ArrayList<ProductCellObject>, val shouldShowImageAtMainInfoSection: Boolean, val listener: MainCellListeners?) : BaseAdapter() {
    /**
     * Callbacks from the main section row. favouriteIconClicked receives the heart ImageView
     * itself, so the receiver can change its drawable or tint after toggling.
     */
    interface MainCellListeners {
        fun priceClicked()
        fun volumesButtonClicked()
        fun multipleImagesIconClicked()
        fun productImageClicked()
        fun favouriteIconClicked(favouriteImageView: ImageView?)
    }

    /**
     * Looks up every view of the main cell once. Each field is null when row is null or the layout
     * has no view with that id, which is why every later use goes through a safe call. brandTV is
     * bound to product_code but shows the category and manufacturer text.
     */
    private class MainInfoCellViewHolder(row: View?) {
        var productImageIV: ImageView? = null
        var multipleImagesIcon: FrameLayout? = null
        var brandTV: TextView? = null
        var stockTV: TextView? = null
        var nameTV: TextView? = null
        var finalUnitPriceTV: TextView? = null
        var bonusTV: TextView? = null
        var unitPriceTV: TextView? = null
        var discountTV: TextView? = null
        var volumesTV: TextView? = null
        var favouriteIconIV: ImageView? = null

        init {
            productImageIV = row?.findViewById<View>(R.id.product_image) as ImageView?
            multipleImagesIcon = row?.findViewById<View>(R.id.multiple_images_view) as FrameLayout?
            brandTV = row?.findViewById<View>(R.id.product_code) as TextView?
            stockTV = row?.findViewById<View>(R.id.product_stock) as TextView?
            nameTV = row?.findViewById<View>(R.id.product_name) as TextView?
            finalUnitPriceTV = row?.findViewById<View>(R.id.final_unit_price) as TextView?
            bonusTV = row?.findViewById<View>(R.id.product_bonus) as TextView?
            unitPriceTV = row?.findViewById<View>(R.id.unit_price) as TextView?
            discountTV = row?.findViewById<View>(R.id.product_discount) as TextView?
            volumesTV = row?.findViewById<View>(R.id.volume_discount_button) as TextView?
            favouriteIconIV = row?.findViewById<View>(R.id.product_favourite_icon) as ImageView?
        }
    }

    /**
     * Holds the single text view of a description row.
     */
    private class DescriptionCellViewHolder(row: View?) {
        var descriptionTV: TextView? = null

        init {
            descriptionTV = row?.findViewById<View>(R.id.description) as TextView?
        }
    }

    /**
     * Holds the grid that shows a product's status labels.
     */
    private class TagsCellViewHolder(row: View?) {
        var tagsList: GridView? = null

        init {
            tagsList = row?.findViewById<View>(R.id.tags_list) as GridView?
        }
    }

    /**
     * Holds the single text view of a section title row.
     */
    private class TitleCellViewHolder(row: View?) {
        var titleTV: TextView? = null

        init {
            titleTV = row?.findViewById<View>(R.id.title) as TextView?
        }
    }

    /**
     * Reads the same description id as DescriptionCellViewHolder. It also wraps the footer row,
     * whose holder is never configured.
     */
    private class OneKeyValueCellViewHolder(row: View?) {
        var value: TextView? = null

        init {
            value = row?.findViewById<View>(R.id.description) as TextView?
        }
    }

    /**
     * Works in two passes over the same tag: the first inflates the layout and creates the holder,
     * and the second casts the holder and fills it. The casts hold only while both whens map each
     * tag to the same holder class. The first when must cover every tag for row to be assigned,
     * while the second skips unknown tags through else.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row: View
        val cellObject: ProductCellObject = data[position]
        val holder: Any
        // The inflater is fetched from the context on each call.
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        when (cellObject.tag) {
            ProductDetailTag.mainSection -> {
                row = inflater.inflate(R.layout.product_detail_main_cell, parent, false)
                holder = MainInfoCellViewHolder(row)
                row.tag = holder
            }
            ProductDetailTag.description -> {
                row = inflater.inflate(R.layout.product_detail_description_cell, parent, false)
                holder = DescriptionCellViewHolder(row)
                row.tag = holder
            }
            ProductDetailTag.tags -> {
                row = inflater.inflate(R.layout.product_detail_tags_cell, parent, false)
                holder = TagsCellViewHolder(row)
                row.tag = holder
            }
            ProductDetailTag.title -> {
                row = inflater.inflate(R.layout.product_detail_title_cell, parent, false)
                holder = TitleCellViewHolder(row)
                row.tag = holder
            }
            ProductDetailTag.oneKeyValue -> {
                row = inflater.inflate(R.layout.product_detail_one_value_cell, parent, false)
                holder = OneKeyValueCellViewHolder(row)
                row.tag = holder
            }

            // The footer inflates a blank view and falls to the else branch below, so nothing is
            // bound to it.
            ProductDetailTag.footer -> {
                row = inflater.inflate(R.layout.product_detail_blank_view, parent, false)
                holder = OneKeyValueCellViewHolder(row)
                row.tag = holder
            }
        }
        when (cellObject.tag) {
            ProductDetailTag.mainSection -> configForMainInfo(holder as MainInfoCellViewHolder)
            ProductDetailTag.description -> configForDescription(holder as DescriptionCellViewHolder, cellObject.message)
            ProductDetailTag.tags -> configForTags(holder as TagsCellViewHolder)
            ProductDetailTag.title -> configForTitle(holder as TitleCellViewHolder, cellObject.title)
            ProductDetailTag.oneKeyValue -> configForOneKeyValue(holder as OneKeyValueCellViewHolder, cellObject.title, cellObject.message)
            else -> {}
        }
        return row
    }

    /**
     * Fills the main cell from the product, the price and shared controller state that is read
     * fresh on each bind, so a re-bind shows current stock and favourite status.
     */
    private fun configForMainInfo(viewHolder: MainInfoCellViewHolder) {
        val primaryCategory: Category? = CatalogController.sharedInstance().findParentCategory(product.productGUID)
        // Uses the translated category name, then the plain name, then an empty string when no
        // parent category is found.
        var categoryName: String = primaryCategory?.nameTranslation ?: (primaryCategory?.name ?: "")
        val manufacturer: Manufacturer? = CatalogController.sharedInstance().findManufacturer(product.manufacturerGUID)
        val manufacturerName: String = manufacturer?.name ?: ""

        retrieveImage(viewHolder.productImageIV)

        // Either name may be empty when its lookup returns null.
        viewHolder.brandTV?.text = separateTextBy(categoryName, manufacturerName, " > ")
        viewHolder.nameTV?.text = product.nameTranslation ?: product.name

        val stock = CatalogController.sharedInstance().getStock(product)

        viewHolder.stockTV?.text = stock.message
        viewHolder.stockTV?.setTextColor(context.getColor(stock.alertColor))

        // The struck-through original price and the discount label appear only together. For
        // example, a discounted price with unitPrice 0 hides both.
        if (price.hasDiscount() && price.unitPrice > 0) {
            viewHolder.discountTV?.text = "  ${price.getDiscountDescription()}  "

            viewHolder.unitPriceTV?.visibility = View.VISIBLE
            viewHolder.unitPriceTV?.text = GeneralUtils.formatPrice(number = price.unitPrice, currencySymbol = UserSettings.currencySymbol())
            viewHolder.unitPriceTV?.setTextColor(ContextCompat.getColor(context, R.color.dynamicRed))
            // The strike flag is ORed into the existing flags so they are kept. The !! cannot
            // throw, because the argument is evaluated only after the safe call has found
            // unitPriceTV non-null.
            viewHolder.unitPriceTV?.setPaintFlags(viewHolder.unitPriceTV!!.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

            viewHolder.discountTV?.visibility = View.VISIBLE
            viewHolder.unitPriceTV?.visibility = View.VISIBLE
        } else {
            viewHolder.discountTV?.visibility = View.GONE
            viewHolder.unitPriceTV?.visibility = View.GONE
        }

        // A missing bonus uses INVISIBLE instead of GONE, so the bonus keeps its space in the
        // layout, unlike the discount views.
        if (price.hasBonus()) {
            viewHolder.bonusTV?.text = "  ${price.periodicBonusString} + ${price.unitsBonusString}  "
            viewHolder.bonusTV?.visibility = View.VISIBLE
        } else {
            viewHolder.bonusTV?.visibility = View.INVISIBLE
        }

        viewHolder.productImageIV?.visibility = if (shouldShowImageAtMainInfoSection) View.VISIBLE else View.GONE
        // The badge appears only when the image itself is shown and the product has at least two
        // media items. For example, with one media item it is GONE.
        viewHolder.multipleImagesIcon?.visibility = if (!shouldShowImageAtMainInfoSection || product.media.size <= 1) View.GONE else View.VISIBLE

        viewHolder.finalUnitPriceTV?.text = GeneralUtils.formatPrice(number = price.finalUnitPrice, currencySymbol = UserSettings.currencySymbol())
        // Taps are debounced by 500 ms so a quick double tap triggers the price callback once.
        viewHolder.finalUnitPriceTV?.setOnClickListenerWithDebounce(500L) { listener?.priceClicked() }

        viewHolder.volumesTV?.visibility = if (price.hasRankPrices()) View.VISIBLE else View.GONE
        // Uses the extension's default debounce interval, not the 500 ms passed elsewhere.
        viewHolder.volumesTV?.setOnClickListenerWithDebounce() { listener?.volumesButtonClicked() }

        viewHolder.multipleImagesIcon?.setOnClickListenerWithDebounce(500L) { listener?.multipleImagesIconClicked() }

        viewHolder.productImageIV?.setOnClickListenerWithDebounce(500L) { listener?.productImageClicked() }

        // A favourite shows a filled heart tinted red, and any other product shows an outline
        // heart tinted with the font colour.
        if (CatalogController.sharedInstance().isProductFavourite(product.productGUID)) {
            viewHolder.favouriteIconIV?.setImageDrawable(ContextCompat.getDrawable(context, Icons.heartFilled.drawable))
            viewHolder.favouriteIconIV?.setImageTintList(ColorStateList.valueOf(context.getColor(R.color.dynamicRed)))
        } else {
            viewHolder.favouriteIconIV?.setImageDrawable(ContextCompat.getDrawable(context, Icons.heart.drawable))
            viewHolder.favouriteIconIV?.setImageTintList(ColorStateList.valueOf(context.getColor(R.color.fontColor)))
        }

        // Not debounced, unlike the other listeners in this cell.
        viewHolder.favouriteIconIV?.setOnClickListener {
            listener?.favouriteIconClicked(viewHolder.favouriteIconIV)
        }
    }

    /**
     * The possibly null description goes through asHtml before it is shown.
     */
    private fun configForDescription(viewHolder: DescriptionCellViewHolder, description: String?) {
        viewHolder.descriptionTV?.text = description.asHtml()
    }

    /**
     * Labels are added in a fixed order (not for sale, has notes, new, featured), so they appear
     * in that order in the grid. When no condition holds, the grid gets an empty adapter.
     */
    private fun configForTags(viewHolder: TagsCellViewHolder) {
        val tags: ArrayList<ProductTag> = arrayListOf()

        if (!product.isForSale()) {
            tags.add(ProductTag(label = context.getString(R.string.Not_for_sale), backgroundColor = R.color.dynamicRed))
        }
        if (NoteController.hasNotes(relatedGUID = product.productGUID, relatedEntity = NoteRelatedEntity.product)) {
            tags.add(ProductTag(label = context.getString(R.string.Has_notes), backgroundColor = R.color.dynamicYellow))
        }
        if (product.isNew()) {
            tags.add(ProductTag(label = context.getString(R.string.New), backgroundColor = R.color.colorPrimary))
        }
        if (product.isFeatured()) {
            tags.add(ProductTag(label = context.getString(R.string.Featured), backgroundColor = R.color.colorPrimary))
        }

        viewHolder.tagsList?.adapter = ProductDetailTagAdapter(context = context, tags = tags)
        // Turning off clicks and focus on the nested grid keeps it from handling touches itself.
        viewHolder.tagsList?.isClickable = false
        viewHolder.tagsList?.isFocusable = false
    }

    private fun configForTitle(viewHolder: TitleCellViewHolder, title: String?) {
        viewHolder.titleTV?.text = title
    }

    /**
     * Writes the title, a space, then the message. For example, title "Weight:" and message "2 kg"
     * give "Weight: 2 kg", with bold running from index 8 to 12. The span is inclusive at the
     * start and exclusive at the end.
     */
    private fun configForOneKeyValue(viewHolder: OneKeyValueCellViewHolder, title: String?, message: String?) {
        viewHolder.value?.let {
            val spannable = SpannableStringBuilder().append(title).append(" ")
            val start = spannable.length
            spannable.append(message)
            // Only the message part is shown in bold
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            it.setText(spannable)
        }
    }

    /**
     * Loads the product's own image, or falls back to its grouping product's image. When neither
     * applies, no load is started and the view keeps whatever drawable it already had. The scale
     * type is set in every case.
     */
    private fun retrieveImage(imageView: ImageView?) {
        imageView?.let {
            if (product.productImage == null) {
                // Fall back to the image of the grouping product when enabled
                if (UserSettings.showGroupPhoto() && product.code != product.groupingCode) {
                    val groupProduct: Product? = CatalogController.sharedInstance().findProductByCode(product.groupingCode)
                    // The URL is looked up here for the null check and again for the load.
                    if (groupProduct != null && MediaController.sharedInstance().getProductImageURL(groupProduct) != null) {
                        try {
                            ImageUtils.loadImage(context = context, url = MediaController.sharedInstance().getProductImageURL(groupProduct).toString(), defaultImg = R.drawable.noimage, imageView = imageView)
                        } catch (exception: MalformedURLException) {
                            // Load errors are printed and swallowed, so the row still binds with
                            // the image left as it was.
                            exception.printStackTrace()
                        } catch (exception: IOException) {
                            exception.printStackTrace()
                        }
                    }
                }
            } else {
                try {
                    ImageUtils.loadImage(context = context, url = MediaController.sharedInstance().getProductImageURL(product).toString(), defaultImg = R.drawable.noimage, imageView = imageView)
                } catch (exception: MalformedURLException) {
                    exception.printStackTrace()
                } catch (exception: IOException) {
                    exception.printStackTrace()
                }
            }

            // Runs after whichever branch was taken, including when no image was loaded.
            imageView.scaleType = UserSettings.imageDisplayMode().mode()
        }
    }

    /**
     * Returns the ProductCellObject at the position.
     */
    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * The position is the id, so ids change whenever data is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Counts every cell object, the footer included.
     */
    override fun getCount(): Int {
        return data.size
    }
}
