/*
 * Shows one level of the catalog category tree for the filter screen and keeps the shared
 * CatalogController filter in step as the user moves down or back through it. onViewCreated sets
 * the toolbar and calls loadData. loadData waits briefly, fetches the categories for the filter's
 * brand and categoryGUID, binds them to the list and attaches the item click handler. A click
 * records the choice in the filter, posts a sticky didSelectMenuOption, and then either asks the
 * listener to open the children or dismisses the dialog. Going back goes through goBack, from the
 * toolbar or from a BackButtonEvent received while the fragment is started.
 */
package net.alvedor.repcamp.ui.catalog.filters.category

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import androidx.fragment.app.Fragment

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import net.alvedor.repcamp.BackButtonEvent
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.CatalogFilterCategoriesListBinding
import net.alvedor.repcamp.db.repositories.CategoryRepository
import net.alvedor.repcamp.domain.company.Category
import net.alvedor.repcamp.ui.catalog.filters.category.adapter.CategoriesListAdapter
import net.alvedor.repcamp.ui.catalog.filters.didSelectMenuOption
import net.alvedor.repcamp.ui.catalog.list.ReloadCategories
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.utils.extensions.capitalized

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * listener may be null, in which case clicks still update the filter but open or dismiss nothing.
 */
class CatalogFilterCategoriesList(val categoryGUID: String? = null, val listener: CategoryClicked?): Fragment() {
    lateinit var categoriesListAdapter: CategoriesListAdapter
    /**
     * Item clicks look up a category by list position, so this list must hold the same items, in
     * the same order, as the adapter.
     */
    var parentCategories: ArrayList<Category> = ArrayList()


    private var _binding: CatalogFilterCategoriesListBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding


    interface CategoryClicked {
        fun categoryClicked(categoryGUID: String)
        fun dismissDialog()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = CatalogFilterCategoriesListBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        loadData()
    }

    private fun setToolbar(){
        // show back button only for category children
        // show own title if it has childs and show parent category name if it's last child
        binding?.toolbar?.title = getString(R.string.Categories).capitalized()

        // With a selected category, a leaf shows its parent's name and a category with children
        // shows its own name, preferring nameTranslation. With none selected, the title stays
        // "Categories" and no back icon is set.
        val category = CatalogController.sharedInstance()?.filter?.categoryObject?.invoke()

        if (category != null) {
            if (category.childs.count() <= 0) {
                binding?.toolbar?.title = CatalogController.sharedInstance()?.filter?.getCurrentCategoriesParent?.invoke()?.let { it.nameTranslation ?: it.name } ?: getString(R.string.Categories).capitalized()
            }   else{
                binding?.toolbar?.title = (category.nameTranslation ?: category.name).capitalized()
            }

            binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        }

            // navigationIcon is null when no icon was set above, so the tint is then skipped.
            binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))

            binding?.toolbar?.setNavigationOnClickListener {
                // goBack returns at once when no category is selected, so the back stack is popped
                // only if there is one.
                goBack {
                    // back listener for categories
                    parentFragmentManager.popBackStack()
                }
            }

        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
    }

    /**
     * Must run after the adapter is attached, because a position is only meaningful against the
     * loaded parentCategories.
     */
    internal fun initListeners() {
        binding?.categoriesListView?.setOnItemClickListener { _, _, position, _ ->
            val category = parentCategories[position]
            CatalogController.sharedInstance()?.filter?.selectedCategory(category)
            // Sticky, so a subscriber that registers after this post still receives the latest
            // selection.
            EventBus.getDefault().postSticky(didSelectMenuOption(true))
            if (category.hasChilds) {
                listener?.categoryClicked(category.categoryGUID)
            } else {
                // dismiss only in portrait orientation
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    listener?.dismissDialog()
                }
            }
        }
    }

    fun loadData() {
        val activityContext = requireContext()

        val loadingDialog = LoadingDialog(activityContext)
        loadingDialog.startLoadingDialog(true)
        // load data after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            MainScope().launch {
                parentCategories = ArrayList()
                parentCategories = CatalogController.sharedInstance()
                    ?.getCategories(CatalogController.sharedInstance()!!.filter.brand, categoryGUID)!!
                // The fragment may have been detached during the delay, and requireContext would
                // then throw. initListeners still runs, but with a null binding it does nothing.
                if (isAdded) {
                    categoriesListAdapter =
                        CategoriesListAdapter(requireContext(), parentCategories)
                    binding?.categoriesListView?.adapter = categoriesListAdapter
                }
                initListeners()
                MainScope().launch {
                    loadingDialog.dismissDialog()
                }
            }
        },500)
    }

    /**
     * Undoes the last step in filter.categories. Example: with stack [A, B, C], where leaf C's
     * parent is B and B's parent is A, C and B are both removed and A is selected. This matches
     * the toolbar, which titles a leaf with its parent's name. For a non-leaf, one entry is
     * removed and its parent is selected. When no ancestor is found, the selection is cleared.
     * callback runs in every branch except the early return.
     */
    private fun goBack(callback: () -> Unit) {
        // handle goBack event for category children backStack
        val currentCategory = CatalogController.sharedInstance()?.filter?.categoryObject?.invoke() ?: return

        // A child count of zero or less is treated as a leaf.
        if (currentCategory.childs.count() <= 0) {
            CatalogController.sharedInstance()?.filter?.categories?.removeLast()
            val parentCategory =
                CategoryRepository.findByGUID(currentCategory.parent, CatalogController.sharedInstance()?.filter?.language, true)
            if (parentCategory != null) {
                CatalogController.sharedInstance()?.filter?.categories?.removeLast()

                val grandParentCategory = CategoryRepository.findByGUID(
                    parentCategory.parent,
                    CatalogController.sharedInstance()?.filter?.language, true
                )
                if (grandParentCategory != null) {
                    CatalogController.sharedInstance()?.filter?.selectedCategory(grandParentCategory)
                    callback()

                } else {
                    CatalogController.sharedInstance()?.filter?.selectedCategory(null)
                    callback()

                }
            } else {
                CatalogController.sharedInstance()?.filter?.selectedCategory(null)
                callback()
            }

        } else {
            CatalogController.sharedInstance()?.filter?.categories?.removeLast()
            val parentCategory = CategoryRepository.findByGUID(
                currentCategory.parent,
                CatalogController.sharedInstance()?.filter?.language, true
            )
            if (parentCategory != null) {
                CatalogController.sharedInstance()?.filter?.selectedCategory(parentCategory)
                callback()

            } else {
                CatalogController.sharedInstance()?.filter?.selectedCategory(null)
                callback()

            }
        }
    }
    @Subscribe
    fun onEvent(event: BackButtonEvent) {
        if (event.isFilter) {
            // The empty callback updates the filter state but pops no fragment here.
            goBack {
            }

        }
    }

    @Subscribe
    fun onEvent(event: ReloadCategories) {
        if (event.shouldReloadCategories) {
            // Reloading shows the loading dialog again and replaces the list.
            loadData()

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, each binding?.-guarded call in the fragment does nothing.
        _binding = null
    }
}
