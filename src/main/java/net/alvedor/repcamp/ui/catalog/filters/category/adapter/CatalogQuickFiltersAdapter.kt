package net.alvedor.repcamp.ui.catalog.filters.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import net.alvedor.repcamp.databinding.CatalogFilterQuickFilterCellBinding
import net.alvedor.repcamp.domain.company.Category

/**
 * Rows of the catalog filter's quick filters (all, featured, favourites, new, ...): each shows the
 * filter's icon before its name. Positions follow the given list.
 */
class CatalogQuickFiltersAdapter(context: Context, private val quickFilters: ArrayList<Category>) :
    ArrayAdapter<Category>(context, 0, quickFilters) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = convertView?.let { CatalogFilterQuickFilterCellBinding.bind(it) }
            ?: CatalogFilterQuickFilterCellBinding.inflate(LayoutInflater.from(context), parent, false)
        val category = quickFilters[position]
        binding.title.text = category.name
        binding.title.setCompoundDrawablesWithIntrinsicBounds(category.icon ?: 0, 0, 0, 0)
        return binding.root
    }
}
