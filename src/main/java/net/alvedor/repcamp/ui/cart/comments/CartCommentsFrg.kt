/*
 * Shows a dialog with two tabs: one edits a comment line in the cart, and the other edits the
 * order's internal comment. Results go back through the shared CartController and the ShouldReload
 * listener. Each child form reports edits through the line and order comment callbacks, which
 * overwrite orderLine and comments here. Those values are only pushed out when the done item, a
 * child's dismiss request or the clear request runs.
 */
package net.alvedor.repcamp.ui.cart.comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.databinding.CartAddCommentPagerFragmentBinding
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.ui.formBuilder.FormDialogFragment
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter

/**
 * A null orderLine means a new comment is being written. orderLineParent may be left null and
 * filled in later from the line's relatedLine.
 */
class CartCommentsFrg(var orderLine: OrderLine?, var orderLineParent : OrderLine? = null, var comments : String, private val listener: ShouldReload?) : FormDialogFragment(), CartLineCommentForm.LineCommentInterface, CartOrderCommentForm.OrderCommentInterface {

    companion object { val TAG = "CartCommentsFrg"}
    private var _binding: CartAddCommentPagerFragmentBinding? = null
    private val binding get() = _binding

    /**
     * updateOrderComment has an empty default body, so a listener only has to implement
     * shouldReload.
     */
    interface ShouldReload {

        fun shouldReload()
        fun updateOrderComment(comment : String){}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = CartAddCommentPagerFragmentBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Keep the dialog open when touching outside of it
        dialog?.setCanceledOnTouchOutside(false)

        // The parent is looked up only when the caller did not pass one. This must happen before
        // setViewPage, because both the line form and the tab visibility read orderLineParent.
        if(orderLineParent == null && orderLine?.relatedLine != null) {

            orderLineParent = CartController.sharedInstance().findLine(orderLine!!.relatedLine!!)
        }

        initViews(view)
        setViewPage()
    }

    fun initViews(view : View){

        view.findViewById<Toolbar>(R.id.toolbar).apply {

            this.setNavigationIcon(R.drawable.left_icon)
            navigationIcon?.setTint(
                this@CartCommentsFrg.resources.getColor(R.color.fontColor, requireContext().theme))
            this.setNavigationOnClickListener {

                dialog?.dismiss()
            }

            this.title = getString(R.string.Comments)
            this.setTitleTextColor(
                this@CartCommentsFrg.resources.getColor(R.color.fontColor, requireContext().theme))

            inflateMenu(R.menu.catalog_categories_menu)
            setOnMenuItemClickListener{
                if(it?.itemId == R.id.done_btt){

                    // A blank comment is neither created nor changed, but the dialog still closes
                    // and reloads. An empty id marks a line that is not stored yet, so it is
                    // created under the parent's id. Otherwise its text is replaced by id.
                    orderLine?.takeIf { it.name.isNotBlank() }?.apply {

                        if(id.isEmpty()){

                            CartController.sharedInstance().createCommentLine(null, name, false, orderLineParent?.id)
                        }else{

                            CartController.sharedInstance().modifyCommentLine(id, name)
                        }
                    }
                    dismissAndReload()

                }
                // Returning true consumes every menu click, not only the done item.
                true
            }
        }
    }

    private fun setViewPage() {

        val pagerAdapter = PagerAdapter(childFragmentManager)
        // A null orderLine is replaced by a fresh OrderLine, so the line form opens with an empty
        // comment.
        pagerAdapter.addFragment(CartLineCommentForm(orderLine ?: OrderLine(), orderLineParent , this), getString(R.string.Line_comment))
        pagerAdapter.addFragment(CartOrderCommentForm(comments, this), getString(R.string.Internal_comment))
        binding?.viewPager?.adapter = pagerAdapter

        //Setup TabLayout
        binding?.viewPager?.setSaveFromParentEnabled(false)
        // The tab strip is hidden when a parent line exists.
        binding?.pagerBody?.setupWithViewPager(binding?.viewPager)

        //SetVisibility of the comments pager
        binding?.pagerBody?.visibility = if(orderLineParent != null) View.GONE else View.VISIBLE
    }

    /**
     * Called by the line form on each accepted text change. The done handler then saves this
     * object's name.
     */
    override fun shouldReloadCart(orderComment: OrderLine) {

       orderLine = orderComment
    }

    override fun shouldDismissDialog() {

        dismissAndReload()
    }

    private fun dismissAndReload(){

        // The current internal comment is sent whether or not it was edited, and this happens
        // before the reload.
        listener?.updateOrderComment(comments)
        listener?.shouldReload()
        dialog?.dismiss()
    }

    override fun shouldUpdateInternComment(comments: String) {

        this.comments = comments
    }

    /**
     * Clears the internal comment and reports it as empty. Unlike dismissAndReload, it does not
     * call shouldReload.
     */
    override fun shouldSetInternCommentAsEmptyAndDismissDialog() {

        comments = ""
        listener?.updateOrderComment("")
        dialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped with the view, so later binding?. calls do nothing.
        _binding = null
    }
}
