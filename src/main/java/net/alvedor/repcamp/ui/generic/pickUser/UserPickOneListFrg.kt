/*
 * Shows a full-screen dialog that lists the reps in originalData, narrows them as the user types
 * in a toolbar search field, and passes the tapped rep plus userRelationType to the delegate
 * before dismissing. onViewCreated builds the list with loadData and then sets up the toolbar.
 * Each query change reruns loadData, which rebuilds the adapter. The current filtered result is
 * kept in data, so a click position maps into the latest filter. The binding exists only between
 * onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.generic.pickUser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.UserPickOneListBinding
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.UserRelationType
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.generic.genericAdapters.ContactUserBaseAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.extensions.normalizeAccents

class UserPickOneListFrg(
    var title: String = "",
    val originalData: ArrayList<Rep>,
    var userRelationType: UserRelationType = UserRelationType.users,
    var accountGUID: String? = null,
    var selectedRepGUID: String = "",
    var shouldAddAllMyTeamOption: Boolean = false,
    var shouldShowCancelToDismissButton: Boolean = false,
    val delegate: UserPickOneListDelegate?
) : FormDialogFragment(), SearchView.OnQueryTextListener, OnItemClickEvents {

    /**
     * A fun interface, so callers can pass a lambda as the delegate.
     */
    fun interface UserPickOneListDelegate {
        fun didSelectUser(user: Rep, userRelationType: UserRelationType)
    }

    override fun onStart() {

        super.onStart()
        inAction = false
    }

    override fun onResume() {
        super.onResume()
        inAction = false
    }

    private var _binding: UserPickOneListBinding? = null

    /**
     * Nullable on purpose: every binding?. call does nothing once onDestroyView has cleared
     * _binding.
     */
    private val binding get() = _binding

    private var inAction = false

    companion object {
        val TAG: String = UserPickOneListFrg::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = UserPickOneListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside taps do not close the dialog, so it closes only through the close icon or a
        // selection.
        dialog?.setCanceledOnTouchOutside(false)
        // The constructor title is replaced here, so the toolbar always shows this resource
        // string.
        title = getString(R.string.Users)
        loadData()
        setToolbar()
    }

    private fun setToolbar() {

        binding?.toolbar?.setNavigationIcon(R.drawable.close_icon)
        binding?.toolbar?.navigationIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )
        // Closing this way dismisses without calling the delegate.
        binding?.toolbar?.setNavigationOnClickListener { dialog?.dismiss() }
        binding?.toolbar?.title = title
        binding?.toolbar?.setTitleTextColor(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )

        binding?.toolbar?.inflateMenu(R.menu.generic_form_search_view)
        val search = binding?.toolbar?.menu?.findItem(R.id.search_view)
        // The safe cast means a non-SearchView action view gets no listener, and the list then
        // never filters.
        val searchView = search?.actionView as? SearchView
        searchView?.setOnQueryTextListener(this)

        search?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Expanding plays the reveal for one menu icon. Collapsing returns true with no
                // animation so the collapse still happens.
                animateSearchToolbar(1, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })

    }

    // Circular reveal of the toolbar, centred left of the menu icons
    fun animateSearchToolbar(numberOfMenuIcon: Int, show: Boolean) {
        binding?.toolbar?.let {
            // Multiplication and division bind before subtraction. For example, with a toolbar
            // width of 1080, an overflow width of 100, a button width of 96 and one icon, the
            // result is 1080 - 100 - 48 = 932. That x is the reveal centre.
            val width = it.width -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * numberOfMenuIcon / 2

            // The radius grows from 0 to width when showing and shrinks the other way when hiding.
            // Visibility is not changed after the animation.
            val createCircularReveal = ViewAnimationUtils.createCircularReveal(
                it,
                width,
                it.height / 2,
                if (show) 0f else width.toFloat(),
                if (show) width.toFloat() else 0f
            )
            createCircularReveal.duration = 250
            createCircularReveal.start()
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        loadData(query ?: "")
        // Returning false lets the SearchView perform its default action after filtering.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Runs on every keystroke, so each change builds a new adapter.
        loadData(newText ?: "")
        return false
    }

    /**
     * onItemClickListener indexes into this list, so it must match the order the adapter was built
     * from.
     */
    private var data : List<Rep> = listOf<Rep>()

    // Filters by name or email, ignoring accents and case
    private fun loadData(filter: String = "") {
        // Both sides are passed through normalizeAccents and compared case-insensitively with
        // contains. An empty filter reuses originalData unchanged, while a whitespace-only filter
        // still filters.
        val normalizedFilter = normalizeAccents(filter, true)
        data = if (filter.isNotEmpty()) originalData.filter {
            normalizeAccents(it.getName(), true).contains(
                normalizedFilter, true
            ) ||
                    normalizeAccents(it.email, true).contains(normalizedFilter, true)
        } else originalData
        binding?.apply {
            list.isNestedScrollingEnabled = false
            val context = requireContext()
            // The adapter gets a copy of data and this fragment as its click handler.
            list.adapter = ContactUserBaseAdapter(
                context,
                ArrayList(data),
                ArrayList(),
                false,
                this@UserPickOneListFrg
            )
            // A single-column grid, which lays out like a vertical list.
            list.layoutManager = GridLayoutManager(list.context, 1)
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        // The position refers to the current data, because the adapter was created from a copy of
        // that same list.
        delegate?.didSelectUser(data[position], userRelationType)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view is not held after this point.
        _binding = null
    }
}
