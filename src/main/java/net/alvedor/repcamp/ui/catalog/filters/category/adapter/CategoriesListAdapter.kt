package net.alvedor.repcamp.ui.catalog.filters.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.CatalogCategoryCellBinding
import net.alvedor.repcamp.domain.company.Category
import net.alvedor.repcamp.utils.extensions.capitalized

/**
 * Rows of one level of the category tree: the translated name when there is one, and an arrow
 * on categories that open a further level.
 */
class CategoriesListAdapter(context: Context, private val categories: ArrayList<Category>) :
    ArrayAdapter<Category>(context, 0, categories) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = convertView?.let { CatalogCategoryCellBinding.bind(it) }
            ?: CatalogCategoryCellBinding.inflate(LayoutInflater.from(context), parent, false)
        val category = categories[position]
        binding.title.text = (category.nameTranslation ?: category.name).capitalized()
        binding.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (category.hasChilds) R.drawable.arrow_right_vector_icon else 0, 0)
        return binding.root
    }
}
