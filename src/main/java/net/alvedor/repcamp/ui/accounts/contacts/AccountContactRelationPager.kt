/*
 * Shows a modal dialog pager with three pages for an account's contact relations: a relation list,
 * a form for a new contact, and a relation form. The pages receive this pager as a listener. When
 * one of them calls updatePagerData, the pager stores the contact, relation, card image and rep
 * GUIDs, then rebuilds the whole adapter so the third page is created again with that data. When
 * the relation form asks for a load, the owner's shouldReload runs and then the dialog closes.
 */
package net.alvedor.repcamp.ui.accounts.contacts

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View

import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactsRel
import net.alvedor.repcamp.ui.customViews.dialogViewPager.DialogViewPager
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener
import net.alvedor.repcamp.ui.customViews.dialogViewPager.ViewPagerModalType
import net.alvedor.repcamp.ui.generic.genericAdapters.PagerAdapter

class AccountContactRelationPager(
    val account: Account,
    val listener: ShouldReload?
) : DialogViewPager(type = ViewPagerModalType.modal), FullScreenViewPagerListener,
    AccountContactRelationForm.AccountRelationFormInterface, UpdatePagerData {

    /**
     * These four fields are only read when setViewPager builds the third page, and they stay at
     * their defaults until updatePagerData first runs.
     */
    var contact: Contact? = null
    var contactRelation: ContactsRel? = null
    var cardImage: Bitmap? = null
    var repsGUIDs = arrayListOf<String>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setViewPager()
    }

    /**
     * A new adapter is made on every call, so the pages are recreated rather than updated in
     * place.
     */
    private fun setViewPager() {
        val adapter = PagerAdapter(childFragmentManager)

        adapter.addFragment(
            AccountContactRelationListFrg(
                account,
                null,
                this,
                this
            ),
            ""
        )
        adapter.addFragment(
            AccountContactRelationNewForm(
                account = account,
                contact = Contact(),
                inEditMode = false,
                listener = null,
                dataUpdateListener = this,
                pagerListener = this
            ),
            ""
        )

        adapter.addFragment(
            AccountContactRelationForm(
                contactRel = contactRelation ?: ContactsRel(),
                contact = contact,
                cardImage = cardImage,
                repsGUIDs = repsGUIDs,
                inEditMode = false,
                listener = this,
                pagerListener = this
            ), ""
        )
        this.viewPager?.adapter = adapter
    }

    override fun dismiss() {
        super.getDialog()?.dismiss()
    }

    /**
     * The owner is notified before the dialog closes; with a null listener only the dismissal
     * happens.
     */
    override fun loadAccountRelationDetailData() {
        listener?.shouldReload()
        super.getDialog()?.dismiss()
    }

    override fun updatePagerData(
        contact: Contact,
        contactRel: ContactsRel,
        cardImage: Bitmap?,
        repsGUIDs: ArrayList<String>
    ) {
        this.contact = contact
        this.contactRelation = contactRel
        this.cardImage = cardImage
        this.repsGUIDs = repsGUIDs

        // The relation form takes these values only through its constructor, so the pager must be
        // rebuilt to show them.
        setViewPager()
    }

    interface ShouldReload {
        fun shouldReload()
    }

    companion object {
        val TAG: String = "AccountContactRelationPager"
    }
}
