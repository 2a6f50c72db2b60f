/*
 * A FormBuilder dialog that lays out its rows in setupForm, each tagged with a Tags value, and
 * copies every edit back into contact through onValueChange. onClickListener opens pickers by tag,
 * and their results return through onValueChange or updateImage. State is shared across these
 * callbacks: somethingHasChanged decides whether Back or save simply closes; repsGUIDS tracks the
 * reps picked for a new contact; cardImage holds the picture until the push ends. saveContact
 * validates, stores, pushes and then reports to listener. In every case it closes the dialog once
 * the push callback runs.
 */
package net.alvedor.repcamp.ui.contacts.form

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.ContactController
import net.alvedor.repcamp.api.services.LanguageController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.ContactItem
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SocialType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormDialogTransition
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.isValidEmail
import java.util.Locale

/**
 * Creates or edits a contact: name, phones, e-mails, language, description, marketing consent,
 * assigned users (new contacts) and social networks. Saving stores the contact, pushes it to the
 * server and then uploads the business card picture, if one was taken.
 */
open class ContactForm(
    open var contact: Contact,
    open var inEditMode: Boolean = false,
    open val listener: ShouldReload?,
    transition: FormDialogTransition = FormDialogTransition.fromBottom
) : FormBuilder(transition = transition) {

    /**
     * Kept so updateImage can reload the picture row; it stays null when the picture section is
     * not added (edit mode, no media permission or no camera).
     */
    private var imageRow: FormRow? = null
    /**
     * Built once in setupForm but only added to or removed from the form by the social switch, so
     * its rows keep their values while hidden.
     */
    private var socialInfoSection: FormSection? = null
    /**
     * Set by updateImage and uploaded after the push, whether or not the push succeeded.
     */
    private var cardImage: Bitmap? = null
    /**
     * Set when a save starts, so further taps on save while the push runs return early; only
     * onAttach clears it.
     */
    private var performingAction: Boolean = false
    /**
     * Set by any onValueChange; shouldDismiss uses it to decide between closing and asking, and
     * saveContact just closes when it is false.
     */
    private var somethingHasChanged: Boolean = false
    /**
     * Loaded in onAttach; offered by FormUserHelper in each user row, and its first entry is
     * preselected for a new contact.
     */
    private var reps: ArrayList<Rep> = arrayListOf()
    /**
     * GUIDs of the reps chosen in the user rows of a new contact, passed to
     * ContactController.create and checked to reject picking the same rep twice.
     */
    private val repsGUIDS = ArrayList<String>()

    /**
     * Called after a save with the contact read back after the push, or with the local contact
     * when the push failed.
     */
    interface ShouldReload {
        fun shouldReload(contact: Contact?)
    }

    /**
     * Overridden only so the Back key goes through shouldDismiss instead of closing the dialog
     * directly.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    /** Closes at once when nothing changed, otherwise asks before discarding the changes. */
    private fun shouldDismiss() {
        if (!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            val alert = CustomAlertDialog(requireContext())
            alert.setTitle(getString(R.string.Hey))
            alert.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            // The Keep editing button has no action of its own, so the form and its edits stay as
            // they are.
            alert.cancelButton(getString(R.string.Keep_editing)) {}
            alert.negativeButton(getString(R.string.Discard)) { dialog?.dismiss() }
            alert.show()
        }
    }

    /** A new contact starts empty in the user's language; the assignable reps are loaded here. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Shown until the reps have been loaded.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)
        // The reset and the rep loading run in a coroutine on the main dispatcher, and the loading
        // dialog is dismissed when that coroutine ends.
        MainScope().launch {
            // Reset on each attach so a reused instance starts with a clean state.
            somethingHasChanged = false
            performingAction = false
            if (!inEditMode) {
                // A new contact replaces whatever contact was passed in, so the constructor's
                // contact only matters in edit mode.
                contact = Contact()
                contact.language = UserSettings.language()
                contact.allowMarketing = UserSettings.sendMarketingDefaultContact()
            }
            reps = RepController.getRepsToAssignTo(Entity.contact)
            loadingDialog.dismissDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.title = getString(if (inEditMode) R.string.Edit_contact else R.string.New_contact)
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Only the save item is handled; returning true marks every menu click as consumed.
        binding.toolbar.setOnMenuItemClickListener { item: MenuItem? ->
            when (item?.itemId) {
                R.id.save_btt -> saveContact()
            }
            true
        }
    }

    override fun setupForm() {
        super.setupForm()
        // A fresh FormManager on each setup, so calling setupForm again rebuilds the sections
        // instead of appending to the old ones.
        form = FormManager()

        //CARD PICTURE
        if (!inEditMode && LoginController.sharedInstance().hasPermissions(Permission.Contact_Media_Create) &&
            requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // The picture section needs all three conditions: a new contact, the media create
            // permission and any camera on the device.
            val section = form.formSection()
            imageRow = FormRow(tag = Tags.CARD_PIC.value, type = FormRowTypes.businessCardImage)
            section.addRow(imageRow)
            form.addFormSection(section)
        }

        //CONTACT INFO
        val infoSection = form.formSection(getString(R.string.Contact_info))
        // The stored value is null when the title is empty, so nothing is preselected, while the
        // display text is the title as stored.
        infoSection.addRow(FormRow(tag = Tags.TITLE.value, type = FormRowTypes.spinner, title = getString(R.string.Title),
            rowValue = FormRowValueObject(contact.title.ifEmpty { null }, contact.title), spinnerArray = ContactController.getContactTitleForForm()))
        // Only the first name is marked required, yet saveContact accepts a contact that has just
        // a last name.
        infoSection.addRow(textRow(Tags.NAME, getString(R.string.First_name), contact.firstName, required = true))
        infoSection.addRow(textRow(Tags.LASTNAME, getString(R.string.Lastname), contact.lastName))
        form.addFormSection(infoSection)

        //PHONES
        val phonesSection = form.formSection(getString(R.string.Telephones))
        val phone = getString(R.string.Phone)
        // The main label falls back to the Main string when the setting is empty. For example, an
        // empty setting gives the Phone string, a space and Main.
        phonesSection.addRow(textRow(Tags.TELEPHONE1, "$phone ${UserSettings.contactPhoneMainLabelName().ifEmpty { getString(R.string.Main) }}", contact.tel1, FormRowTypes.phone))
        // Secondary labels are trimmed, so an empty label setting leaves just the Phone text
        // without a trailing space.
        phonesSection.addRow(textRow(Tags.TELEPHONE2, "$phone ${UserSettings.contactPhone2LabelName()}".trim(), contact.tel2, FormRowTypes.phone))
        phonesSection.addRow(textRow(Tags.TELEPHONE3, "$phone ${UserSettings.contactPhone3LabelName()}".trim(), contact.tel3, FormRowTypes.phone))
        phonesSection.addRow(textRow(Tags.FAX, getString(R.string.Fax), contact.fax, FormRowTypes.phone))
        form.addFormSection(phonesSection)

        //EMAILS
        val emailsSection = form.formSection(getString(R.string.Emails))
        val email = getString(R.string.Email)
        emailsSection.addRow(textRow(Tags.EMAIL1, "$email ${UserSettings.contactEmailMainLabelName().ifEmpty { getString(R.string.Main) }}", contact.email1, FormRowTypes.email))
        emailsSection.addRow(textRow(Tags.EMAIL2, "$email ${UserSettings.contactEmail2LabelName()}".trim(), contact.email2, FormRowTypes.email))
        emailsSection.addRow(textRow(Tags.EMAIL3, "$email ${UserSettings.contactEmail3LabelName()}".trim(), contact.email3, FormRowTypes.email))
        form.addFormSection(emailsSection)

        //OTHER INFO
        val otherSection = form.formSection(getString(R.string.Other_information))
        // Options carry the language code as the value and its name as the text.
        val languageRow = FormRow(tag = Tags.LANGUAGE.value, type = FormRowTypes.customSelector, title = getString(R.string.Language), required = true,
            spinnerArray = ArrayList(LanguageController.getAllLanguages(false).map { FormRowValueObject(it.code, it.name) }))
        // When the code is not among the known languages, the code itself is shown.
        languageRow.rowValue = FormRowValueObject(contact.language, LanguageController.findByCode(contact.language)?.name ?: contact.language)
        otherSection.addRow(languageRow)
        otherSection.addRow(textRow(Tags.DESCRIPTION, getString(R.string.Description), contact.description, FormRowTypes.textArea))
        form.addFormSection(otherSection)

        //MARKETING
        if (!UserSettings.gdpr() && LoginController.sharedInstance().hasPermissions(Permission.m_Account_Marketing)) {
            val marketingSection = form.formSection(getString(R.string.Marketing))
            marketingSection.addRow(FormRow(tag = Tags.ALLOW_MARKETING.value, type = FormRowTypes.switch, title = getString(R.string.Allow_marketing),
                rowValue = FormRowValueObject(contact.allowMarketing == 1)))
            form.addFormSection(marketingSection)
        }

        //ASSIGNED USERS
        if (inEditMode) {
            // In edit mode the assigned users are shown read-only, and the section is left out
            // when there are none.
            val assigned = ContactController.getAssignedUsersToContact(contact.GUID)
            if (assigned.isNotEmpty()) {
                val section = form.formSection(getString(R.string.Assigned_users))
                section.footerInfo = String.format(getString(R.string.To_assign_or_unassign_rep_to_xxx_go_to_the_relation_management),
                    getString(R.string.Contact).lowercase(Locale.ROOT))
                assigned.forEach {
                    section.addRow(FormRow(tag = Tags.REPS_LINK.value, type = FormRowTypes.plainText, title = getString(R.string.User),
                        rowValue = FormRowValueObject(it, it.getName()), isEnabled = false))
                }
                form.addFormSection(section)
            }
        } else if (LoginController.sharedInstance().hasPermissions(Permission.contact_Assign) ||
            LoginController.sharedInstance().hasPermissions(Permission.contact_Assign_Peer) ||
            LoginController.sharedInstance().hasPermissions(Permission.contact_Assign_Subordinate)) {
            // The visible bottom button is what triggers onRightBottomButtonClickListener to add
            // another user row.
            val section = form.formSection(getString(R.string.Assigned_users), rightBottomButtonIsHidden = false,
                rightBottomButtonText = getString(R.string.Add_user))
            val repRow = FormRow(tag = Tags.REPS_LINK.value, type = FormRowTypes.multiRow, title = getString(R.string.User))
            // The first assignable rep is preselected, so a new contact is never left unassigned by
            // accident.
            reps.firstOrNull()?.let {
                repsGUIDS.add(it.GUID)
                repRow.rowValue = FormRowValueObject(it, it.getName())
            }
            section.addRow(repRow)
            form.addFormSection(section)
        }

        //SOCIAL INFORMATION
        val socialSection = form.formSection(getString(R.string.Social_information))
        socialSection.addRow(FormRow(tag = Tags.socialSwitch.value, type = FormRowTypes.switch, title = getString(R.string.Add_Social_Information_Optional)))
        form.addFormSection(socialSection)
        // Added to the form only while the switch is on; see onValueChange.
        socialInfoSection = form.formSection().apply {
            socialTypes.forEach { (tag, type) ->
                addRow(textRow(tag, type.name, contact.socialInfo.firstOrNull { it.type == type.value }?.value ?: ""))
            }
        }
        // Called after every section has been added, so it sees the complete form.
        createForm()
    }

    /**
     * An empty value gives a row with no value. Otherwise the text serves both as the value and as
     * the display.
     */
    private fun textRow(tag: Tags, title: String, value: String, type: FormRowTypes = FormRowTypes.plainText, required: Boolean = false) =
        FormRow(tag = tag.value, type = type, title = title, required = required,
            rowValue = if (value.isEmpty()) null else FormRowValueObject(value, value))

    override fun onRightBottomButtonClickListener(section: FormSection, sectionPosition: Int) {
        super.onRightBottomButtonClickListener(section, sectionPosition)
        clearFocus()
        val row = FormRow(tag = Tags.REPS_LINK.value, type = FormRowTypes.multiRow, title = getString(R.string.User))
        // Inserting at rows.size appends the new empty user row after the existing ones.
        addRow(row, sectionPosition, section.rows.size, false)
    }

    /** The first user row is cleared instead of removed, so the section keeps one row to fill. */
    override fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onRemoveMultiRowClick(row, rowPosition, sectionPosition)
        clearFocus()
        (row.rowValue?.value as? Rep)?.let { repsGUIDS.remove(it.GUID) }
        if (rowPosition == 0) reloadRow(row, null, rowPosition = rowPosition, sectionPosition = sectionPosition)
        else removeRow(row, rowPosition, sectionPosition)
    }

    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        // Dispatch is by tag; rows with other tags, such as text rows, need no click handling
        // here.
        when (row.tag) {
            Tags.LANGUAGE.value -> openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            Tags.REPS_LINK.value -> FormUserHelper(row.title, reps = reps, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this)
                .show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            Tags.CARD_PIC.value -> showPictureDialog(sectionPosition)
        }
    }

    /**
     * Text rows deliver a String, selectors a FormRowValueObject and switches a Boolean. Any change
     * marks the form as edited.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        // Non-String values give an empty text, which only the text and social branches below
        // read.
        val text = newValue as? String ?: ""
        when (row.tag) {
            Tags.TITLE.value -> contact.title = (newValue as? FormRowValueObject)?.value as? String ?: ""
            Tags.NAME.value -> contact.firstName = text
            Tags.LASTNAME.value -> contact.lastName = text
            Tags.TELEPHONE1.value -> contact.tel1 = text
            Tags.TELEPHONE2.value -> contact.tel2 = text
            Tags.TELEPHONE3.value -> contact.tel3 = text
            Tags.FAX.value -> contact.fax = text
            // E-mails are trimmed here, so saveContact validates them without surrounding spaces.
            Tags.EMAIL1.value -> contact.email1 = text.trim()
            Tags.EMAIL2.value -> contact.email2 = text.trim()
            Tags.EMAIL3.value -> contact.email3 = text.trim()
            Tags.DESCRIPTION.value -> contact.description = text
            // The switch's Boolean is stored as 1 or 0, matching the check used when the row is
            // built.
            Tags.ALLOW_MARKETING.value -> contact.allowMarketing = if (newValue == true) 1 else 0
            Tags.LANGUAGE.value -> (newValue as? FormRowValueObject)?.let {
                // Keeps the previous language when the chosen value is not a String.
                contact.language = it.value as? String ?: contact.language
                reloadRow(row, it)
            }
            Tags.REPS_LINK.value -> ((newValue as? FormRowValueObject)?.value as? Rep)?.let {
                // Example: a row holds rep A and rep B is picked, so A's GUID is removed and B's
                // added. Picking B again in another row then shows the toast and leaves that row
                // unchanged.
                if (repsGUIDS.contains(it.GUID)) {
                    CustomToast.make(requireContext(), getString(R.string.Already_existing_user))
                } else {
                    (row.rowValue?.value as? Rep)?.let { old -> repsGUIDS.remove(old.GUID) }
                    repsGUIDS.add(it.GUID)
                    reloadRow(row, newValue as? FormRowValueObject, rowPosition = rowPosition, sectionPosition = sectionPosition)
                }
            }
            Tags.socialSwitch.value -> {
                clearFocus()
                // The details section goes right after the switch's own section and is taken out
                // again when the switch is turned off.
                if (newValue == true) addSection(socialInfoSection, sectionPosition + 1) else removeSection(socialInfoSection)
            }
            else -> socialTypes.firstOrNull { it.first.value == row.tag }?.second?.let { type ->
                contact.socialInfo.firstOrNull { it.type == type.value }?.let { it.value = text }
                    ?: contact.socialInfo.add(ContactItem(value = text, type = type.value))
            }
        }
    }

    /** The picture is kept until the contact is pushed; the row shows it at once. */
    override fun updateImage(bitmap: Bitmap?, uri: Uri?) {
        super.updateImage(bitmap, uri)
        cardImage = bitmap
        // Without a camera section imageRow is null, but the picture can only be requested from
        // that row.
        reloadRow(imageRow, FormRowValueObject(uri))
    }

    private fun saveContact() {
        // Rejected only when both names are blank, so either one alone is enough.
        if (contact.firstName.isBlank() && contact.lastName.isBlank()) {
            CustomToast.make(requireContext(), getString(R.string.contact_name_cant_be_empty), isError = true)
            return
        }
        // Empty addresses are allowed; only filled ones must pass isValidEmail.
        val invalidEmail = listOf(contact.email1, contact.email2, contact.email3).any { it.isNotEmpty() && !it.isValidEmail() }
        if (invalidEmail) {
            CustomToast.make(requireContext(), getString(R.string.no_valid_email), isError = true)
            return
        }
        // Checked after validation, so invalid input still shows its message during a running
        // save.
        if (performingAction) return
        if (!somethingHasChanged) {
            dialog?.dismiss()
            return
        }
        performingAction = true
        val progressDialog = LoadingDialog(requireContext())
        progressDialog.startLoadingDialog(true)

        // The returned GUID identifies the locally stored contact for the push; the reps chosen in
        // the form go only to create.
        val guid = if (inEditMode) ContactController.update(contact) else ContactController.create(contact, repsGUIDS, "", "")
        // The callback runs after the push and finishes the save in both outcomes.
        SyncOnDemandController.push(singleObjectGUID = guid, syncItem = SyncItem.contacts) { success, serverGUID ->
            progressDialog.dismissDialog()
            if (success) {
                // The server's GUID is preferred when given, otherwise the local one is used to
                // read the contact back.
                val saved = ContactController.find(serverGUID ?: guid, false)
                val img = cardImage
                // After a successful push, the picture is uploaded only if the contact could be
                // read back, and it is attached to that contact's GUID.
                if (saved != null && img != null) {
                    MediaController.sharedInstance().saveMediaAndPushToServer(img, Entity.contact, saved.GUID, mediaDescription = "avatar") { _, _ -> }
                }
                CustomToast.make(requireContext(), getString(R.string.contact_successfully_uploaded))
                listener?.shouldReload(saved ?: contact)
            } else {
                CustomToast.make(requireContext(), getString(R.string.could_not_upload_contact), isError = true)
                // When the push fails, the picture is still saved, attached to the local GUID.
                cardImage?.let {
                    MediaController.sharedInstance().saveMediaAndPushToServer(it, Entity.contact, guid, mediaDescription = "avatar") { _, _ -> }
                }
                listener?.shouldReload(contact)
            }
            // Closes the form whether or not the push succeeded.
            dialog?.dismiss()
        }
    }

    /** Row tags drive onClickListener and onValueChange, so each is unique in this form. */
    private enum class Tags(val value: String) {
        CARD_PIC("Card_Pic"),
        TITLE("Title"),
        NAME("Name"),
        LASTNAME("Lastname"),
        TELEPHONE1("Telephone1"),
        TELEPHONE2("Telephone2"),
        TELEPHONE3("Telephone3"),
        FAX("Fax"),
        EMAIL1("Email1"),
        EMAIL2("Email2"),
        EMAIL3("Email3"),
        LANGUAGE("Language"),
        DESCRIPTION("Description"),
        ALLOW_MARKETING("Allow_marketing"),
        REPS_LINK("Reps_Link"),
        socialSwitch("socialSwitch"),
        TWITTER("Twitter"),
        INSTAGRAM("Instagram"),
        FACEBOOK("Facebook"),
        SKYPE("Skype"),
        LINKEDIN("Linkedin"),
        WEB("Web")
    }

    /**
     * Pairs each social row tag with its SocialType. The list order sets the order of the social
     * rows, and onValueChange uses the same pairs to map a tag to a type.
     */
    private val socialTypes = listOf(
        Tags.TWITTER to SocialType.Twitter, Tags.INSTAGRAM to SocialType.Instagram, Tags.FACEBOOK to SocialType.Facebook,
        Tags.SKYPE to SocialType.Skype, Tags.LINKEDIN to SocialType.Linkedin, Tags.WEB to SocialType.Website
    )

    companion object {
        val TAG = "ContactForm"
    }
}
