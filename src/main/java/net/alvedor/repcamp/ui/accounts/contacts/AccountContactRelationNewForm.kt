/*
 * Reuses the contact form as a pager page that saves a contact's link to an account. It replaces
 * the parent's toolbar menu with a save menu and routes the back button through pagerListener. On
 * save it finds or builds the contact-account relation and hands the contact, relation, cardImage
 * and repGUIDs to the pager before jumping to page 2.
 */
package net.alvedor.repcamp.ui.accounts.contacts

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View

import java.util.ArrayList

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactRelatedEntity
import net.alvedor.repcamp.domain.company.ContactsRel
import net.alvedor.repcamp.ui.contacts.form.ContactForm
import net.alvedor.repcamp.ui.customViews.dialogViewPager.FullScreenViewPagerListener

class AccountContactRelationNewForm(
    var account: Account,
    override var contact: Contact,
    override var inEditMode: Boolean = false,
    override val listener: ContactForm.ShouldReload?,
    val dataUpdateListener: UpdatePagerData?,
    val pagerListener: FullScreenViewPagerListener? = null
) : ContactForm(contact, inEditMode, listener) {
    /**
     * Forwarded unchanged on save; they stay null and empty unless set from outside this class.
     */
    var cardImage: Bitmap? = null
    var repGUIDs: ArrayList<String> = arrayListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removes whatever menu the parent form inflated, so only form_menu items remain.
        binding.toolbar.menu.clear()
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Without a pagerListener the navigation button does nothing.
        binding.toolbar.setNavigationOnClickListener {
            pagerListener?.goBack()
        }

        binding.toolbar.setOnMenuItemClickListener  {
            when (it?.itemId) {
                R.id.save_btt -> {

                    val entityType =
                        if (account.entityType == AccountType.customer) {
                            ContactRelatedEntity.customer
                        } else {
                            ContactRelatedEntity.prospect
                        }

                    // An existing relation wins; otherwise a new one links contact.GUID to
                    // account.GUID, as customer for customer accounts and as prospect for any
                    // other type.
                    val contactRelation =
                        ContactController.findRelation(contact.GUID, entityType, account.GUID)
                            ?: ContactsRel().apply {
                                this.contactGUID = contact.GUID
                                this.relatedGUID = account.GUID
                                this.relatedEntity =
                                    if (account.entityType == AccountType.customer) {
                                        ContactRelatedEntity.customer
                                    } else {
                                        ContactRelatedEntity.prospect
                                    }
                            }
                    dataUpdateListener?.updatePagerData(contact, contactRelation, cardImage, repGUIDs)
                    pagerListener?.jumpToPage(2)

                }
                else -> {}
            }
            // Returns true for every item, including unhandled ones, so each click counts as
            // consumed.
            true
        }
    }
}
