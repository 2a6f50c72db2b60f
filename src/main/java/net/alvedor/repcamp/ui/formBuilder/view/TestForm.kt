/*
 * Builds a demonstration form on FormBuilder that exercises many row types: date pickers,
 * spinners, custom selectors, switches, text, number, percentage and image rows. setupForm
 * assembles the sections in display order and finishes with createForm. Taps arrive in
 * onClickListener, which opens helper dialogs or the base class's selector, picture and location
 * flows. Edits arrive in onValueChange, which updates the chosen entity type, account and contact
 * and reloads, removes or re-adds rows and whole sections. The row references and chosen values
 * are kept in fields so later callbacks can reach them, and updateImage and updateLatLon write
 * image and coordinate results back into their rows.
 */
package net.alvedor.repcamp.ui.formBuilder.view

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import java.util.Date
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateByAdding
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.LanguageController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.api.services.OpportunityController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.adapters.FormSection
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormContactHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormEntityListHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * The optional ShouldReload listener is only stored by this class; nothing in this file calls it.
 */
class TestForm(val listener: ShouldReload? = null) : FormBuilder() {

    interface ShouldReload {
        fun shouldReload()
    }

    //Page contents
    private var imageRow: FormRow? = null
    /**
     * Each row is kept in a field only so that onValueChange, updateImage and updateLatLon can
     * reload, remove or re-add that exact instance later. All stay null until setupForm runs.
     */
    private var entityTypeRow: FormRow? = null
    private var entityRow: FormRow? = null
    private var accRow: FormRow? = null
    private var userRow: FormRow? = null
    private var contactRow: FormRow? = null
    private var countryRow: FormRow? = null
    /**
     * krCostRow and topicsRow are never built in setupForm, so reloadRow receives null for their
     * tags.
     */
    private var krCostRow: FormRow? = null
    private var regionRow: FormRow? = null
    private var languageRow: FormRow? = null
    private var zoneRow: FormRow? = null
    private var departmentRow: FormRow? = null
    private var statusRow: FormRow? = null
    private var activityCodeRow: FormRow? = null
    private var topicsRow: FormRow? = null
    private var distributorsRow: FormRow? = null
    /**
     * The Location section is held as an object so the switch_section toggle can detach it and
     * insert the same instance again.
     */
    private var hideSection: FormSection? = null
    private var switchRow: FormRow? = null
    private var latRow: FormRow? = null
    private var longRow: FormRow? = null
    private var switchSectionRow: FormRow? = null

    //Variables
    private var entityType: Entity? = null
    /**
     * The selected account is handed to FormContactHelper, and the selected contact is handed to
     * FormAccountHelper, so each picker knows the other's current choice.
     */
    private var account: Account? = null
    private var contact: Contact? = null
    /**
     * Holds the last bitmap delivered to updateImage. The image row itself only receives the Uri.
     */
    private var cardImage: Bitmap? = null
    /**
     * This is the address passed to getLocation when the Current Location button is tapped.
     */
    private var address: Address? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        // The address is built here rather than in setupForm, so it exists before any location
        // button tap can reach getLocation.
        address = Address().apply {
            address = "Calle de Ejemplo"
            city = "Ciudad Ejemplo"
            zip = "00000"
        }
    }

    private fun setToolbar() {
    }


    /**
     * Section order here is the order on screen, and it fixes the section indexes that the switch
     * handlers rely on. createForm must stay last so every section is added before the form is
     * built.
     */
    override fun setupForm() {
        super.setupForm()
        // A new FormManager replaces any earlier one, so calling setupForm again rebuilds the form
        // from scratch.
        form = FormManager()

        // Image selector
        form.formSection().let {
            imageRow = FormRow(tag = "image", type = FormRowTypes.businessCardImage).also { row -> it.addRow(row) }
            form.addFormSection(it)
        }

        // Data section type selector
        form.formSection(title = getString(R.string.Account)).let {
            // Each option carries the Entity itself as its value and the translated name as its
            // text. onValueChange reads the value back as an Entity.
            entityTypeRow = FormRow(
                tag = "entity_type",
                type = FormRowTypes.spinner,
                title = getString(R.string.entity_type),
                spinnerArray = arrayListOf(
                    FormRowValueObject(value = Entity.account, displayText = Entity.account.getTranslation()),
                    FormRowValueObject(value = Entity.prospect, displayText = Entity.prospect.getTranslation()),
                    FormRowValueObject(value = Entity.contact, displayText = Entity.contact.getTranslation()),
                    FormRowValueObject(value = Entity.opportunity, displayText = Entity.opportunity.getTranslation()),
                    FormRowValueObject(value = Entity.lead, displayText = Entity.lead.getTranslation()),
                    FormRowValueObject(value = Entity.caseEntity, displayText = Entity.caseEntity.getTranslation())
                ),
            ).also { row -> it.addRow(row) }
            // This row starts empty and can only be filled after entity_type is chosen, because
            // the click handler checks entityType first.
            entityRow = FormRow(tag = "entity", type = FormRowTypes.customSelector, title = getString(R.string.Entity)).also { row -> it.addRow(row) }
            form.addFormSection(it)
        }

        // Data section
        form.formSection(title = getString(R.string.Information)).let {

            // The initial value is the current time plus 20 minutes. For example, a form opened at
            // 10:00 shows 10:20.
            it.addRow(
                FormRow(
                    tag = "email", type = FormRowTypes.dateTimePicker, title = getString(R.string.Date),
                    rowValue = FormRowValueObject(Date().dateByAdding(TimeUnit.minute, 20))
                )
            )
            // The initial value is today plus 8 days. For example, the 3rd shows the 11th.
            it.addRow(
                FormRow(
                    tag = "phone", type = FormRowTypes.datePicker, title = "Only Date", footerInfo = "asdfasdf asdf asdf asdf asd fasd fas dfas dfa sdf asdf asd fasd fasd fas df sdf",
                    rowValue = FormRowValueObject(Date().dateByAdding(TimeUnit.day, 8))
                )
            )
            accRow = FormRow(tag = "account", type = FormRowTypes.customSelector, title = getString(R.string.Account)).also { row -> it.addRow(row) }
            contactRow = FormRow(tag = "contact", type = FormRowTypes.customSelector, title = getString(R.string.Contact)).also { row -> it.addRow(row) }
            userRow = FormRow(tag = "user", type = FormRowTypes.customSelector, title = getString(R.string.User)).also { row -> it.addRow(row) }
            // The options are loaded synchronously from MasterController while the form is built.
            // Each label joins the country code and name with " | " through separateTextBy.
            countryRow = FormRow(
                tag = "country", type = FormRowTypes.customSelector, title = getString(R.string.Country),
                spinnerArray = ArrayList(MasterController.getCountries().map { country -> FormRowValueObject(country, country.code.separateTextBy(country.name, " | ")) })
            ).also { row -> it.addRow(row) }
            // No options are given here. They are supplied when a country is picked in
            // onValueChange.
            regionRow = FormRow(tag = "region", type = FormRowTypes.customSelector, title = getString(R.string.Region)).also { row -> it.addRow(row) }
            languageRow = FormRow(tag = "language", type = FormRowTypes.customSelector, title = getString(R.string.Language),
                spinnerArray = ArrayList(LanguageController.getAllLanguages(false).map { language -> FormRowValueObject(language, language.name) })).also { row -> it.addRow(row) }
            // The zone row starts with an empty option list.
            zoneRow = FormRow(tag = "zone", type = FormRowTypes.customSelector, title = getString(R.string.Zone), spinnerArray = ArrayList()).also { row -> it.addRow(row) }
            // Activity, department and status labels are built the same way: code and description
            // joined with " | ".
            activityCodeRow = FormRow(
                tag = "activity", type = FormRowTypes.customSelector, title = getString(R.string.Activity),
                spinnerArray = ArrayList(AccountController.getActivities(false).map { aux -> FormRowValueObject(aux, aux.code.separateTextBy(aux.description, " | ")) })
            ).also { row -> it.addRow(row) }
            departmentRow = FormRow(
                tag = "department", type = FormRowTypes.customSelector, title = getString(R.string.Department),
                spinnerArray = ArrayList(AccountController.getDepartments().map { aux -> FormRowValueObject(aux, aux.code.separateTextBy(aux.description, " | ")) })
            ).also { row -> it.addRow(row) }
            statusRow = FormRow(
                tag = "status", type = FormRowTypes.customSelector, title = getString(R.string.Status),
                spinnerArray = ArrayList(OpportunityController.getOpportunityStatuses(false).map { aux -> FormRowValueObject(aux, aux.code.separateTextBy(aux.description, " | ")) })
            ).also { row -> it.addRow(row) }

            form.addFormSection(it)
        }

        form.formSection(title = getString(R.string.Account)).let {
            // The lambda parameter is named s instead of it.
            s ->
            s.addRow(FormRow(tag = "spinner", type = FormRowTypes.spinner, title = "Spinner", rowValue = FormRowValueObject("test", "test"),
                spinnerArray = arrayListOf(FormRowValueObject("test 1", "test"),FormRowValueObject("test 2", "test2") ))
            )
            s.addRow(FormRow(tag = "phone", type = FormRowTypes.plainText, title = getString(R.string.Phone), rightIcon = R.drawable.photo_gallery_icon))
            s.addRow(FormRow(tag = "comment", type = FormRowTypes.textArea, title = getString(R.string.Comment), maxLength = 300))
            // The switch holds a plain Boolean inside its FormRowValueObject. Its change handler
            // removes or re-adds distributorsRow.
            switchRow = FormRow(tag = "switch", type = FormRowTypes.switch, title = "Switch", rowValue = FormRowValueObject(false)).also { row -> s.addRow(row) }
            // Single selection is read once here from switchRow's initial value (false). Toggling
            // the switch later does not change it. The switch only removes the row or re-adds it,
            // so switchRow must already exist at this point.
            distributorsRow = FormRow(
                tag = "distributors", type = FormRowTypes.customSelector, title = getString(R.string.Distributor), singleCheckBox = !(switchRow?.rowValue?.value as? Boolean ?: false)
            ).also { row -> s.addRow(row) }

            form.addFormSection(s)
        }

        form.formSection(title = getString(R.string.Account)).let {
            // Toggling this switch removes or re-adds the whole Location section, not a single
            // row.
            switchSectionRow = FormRow(tag = "switch_section", type = FormRowTypes.switch, title = "Switch", rowValue = FormRowValueObject(false)).also { row -> it.addRow(row) }
            form.addFormSection(it)
        }


        // The section is created and filled outside a let block because its reference must outlive
        // setupForm for switch_section.
        hideSection = form.formSection(title = getString(R.string.Location))
        latRow = FormRow(tag = "latitude", type = FormRowTypes.numberWithDecimal, title = "Latitude").also { row -> hideSection?.addRow(row) }
        longRow = FormRow(tag = "longitude", type = FormRowTypes.numberWithDecimal, title = "Longitude").also { row -> hideSection?.addRow(row) }
        // The button's tag "button" is what routes its taps to getLocation.
        hideSection?.addRow(FormRow(tag = "button", type = FormRowTypes.button, title = getString(R.string.Current_Location)))

        form.addFormSection(hideSection)

        form.formSection(title = getString(R.string.Other_information)).let {
            // The bar is seeded with 58.0f and the text "58%", so value and label are set together
            // rather than derived from each other.
            it.addRow(FormRow(tag = "likelihood", type = FormRowTypes.percentatgeBar, title = getString(R.string.likelihood)).apply { rowValue = FormRowValueObject(58.0f, "58%") })
            it.addRow(FormRow(tag = "phone", type = FormRowTypes.number, title = "Number"))

            form.addFormSection(it)
        }

        createForm()
    }

    /**
     * Taps are dispatched by row tag, so a tag that has no branch here does nothing beyond the
     * base class behaviour. Each helper dialog receives the row, its positions and this fragment
     * as listener.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        when (row.tag) {
            "account" -> {
                // The current contact is passed along so the account search is aware of it. This
                // may be null if no contact has been chosen.
                FormAccountHelper(contact = contact, title = row.title, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this)
                    .show(parentFragmentManager.beginTransaction(), "FormAccountHelper")
            }
            "contact" -> {
                // The account chosen earlier, if any, is passed to the contact picker.
                FormContactHelper(row.title, account, row, rowPosition, sectionPosition, this).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            "entity" -> {
                // Without an entity type the dialog cannot be built, so the user gets a toast
                // instead.
                entityType
                    ?.let { FormEntityListHelper(row.title, it, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this).show(parentFragmentManager.beginTransaction(), FormEntityListHelper.TAG) }
                    ?: let { CustomToast.make(requireContext(), "Select entity first") }
            }
            "user" -> {
                // Reps are taken from RepController.getRepsToAssignTo using the prospect entity,
                // whatever entity type is chosen in the form.
                FormUserHelper(title = row.title, reps = RepController.getRepsToAssignTo(Entity.prospect), row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            "country", "region", "activity", "language", "zone", "status", "department", "krCost", "topic" -> {
                // These tags share the generic selector dialog, called with the row and its
                // positions and null as the third argument.
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)

            }
            "image" -> {
                // Only the section position is passed. The chosen picture comes back through
                // updateImage.
                showPictureDialog(sectionPosition)
            }
            "button" -> {
                // The coordinates found come back through updateLatLon.
                getLocation(address)
            }
            "distributors" -> {
                // This is the same account helper, but with searchJustDistributors set and no
                // contact passed.
                FormAccountHelper(
                    title = row.title,
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this,
                    searchJustDistributors = true
                ).show(parentFragmentManager.beginTransaction(), "FormAccountHelper")

            }
        }
    }

    /**
     * A null newValue skips every branch, so clearing a value never changes the fields or reloads
     * rows here.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        newValue?.let {
            when (row.tag) {
                "entity_type" -> {
                    // If the new value is not an Entity, entityType becomes null again. The entity
                    // row is reloaded with null so an entity picked under the previous type does
                    // not remain.
                    entityType = (newValue as? FormRowValueObject)?.value as? Entity
                    reloadRow(entityRow, null)
                }
                "entity" -> reloadRow(entityRow, newValue as? FormRowValueObject)
                "account" -> {
                    account = (newValue as? FormRowValueObject)?.value as? Account
                    reloadRow(accRow, newValue as? FormRowValueObject)
                }
                "contact" -> {
                    contact = (newValue as? FormRowValueObject)?.value as? Contact
                    reloadRow(contactRow, newValue as? FormRowValueObject)
                }
                "topic" -> reloadRow(topicsRow, newValue as? FormRowValueObject)
                "country" -> {
                    reloadRow(countryRow, newValue as? FormRowValueObject)
                    // The country is read back from countryRow after that row is reloaded. The
                    // region row is then reloaded with a null value and a new option list for that
                    // country, which drops any region picked for an earlier country.
                    val regions = MasterController.getRegions(if (newValue == null) "" else (countryRow?.rowValue?.value as? Country)?.code ?: "")
                    reloadRow(regionRow, null,
                        spinnerArray = ArrayList(regions.map { region -> FormRowValueObject(region, region.code.separateTextBy(region.name, " | ")) }))
                }
                "switch" -> {
                    // The switch delivers a raw Boolean, not a FormRowValueObject. Anything else
                    // counts as off.
                    val isSwitchOn = newValue as? Boolean ?: false
                    if (isSwitchOn) {
                        removeRow(distributorsRow)
                    } else {
                        // The row is re-inserted right after the switch. For example, a switch at
                        // row 3 of section 3 puts distributors back at row 4.
                        addRow(distributorsRow, sectionPosition, rowPosition + 1)
                    }
                }
                "switch_section" ->  {
                    // On removes the Location section. Off inserts it directly after this switch's
                    // section, so a switch in section 4 restores Location at index 5.
                    val isSwitchOn = newValue as? Boolean ?: false
                    if (isSwitchOn) {
                        removeSection(hideSection)
                    } else {
                        addSection(hideSection, sectionPosition + 1)
                    }
                }
                "region" -> reloadRow(regionRow, newValue as? FormRowValueObject)
                "krCost" -> reloadRow(krCostRow, newValue as? FormRowValueObject)
                "zone" -> reloadRow(zoneRow, newValue as? FormRowValueObject)
                "user" -> reloadRow(userRow, newValue as? FormRowValueObject)
                "language" -> reloadRow(languageRow, newValue as? FormRowValueObject)
                "activity" -> reloadRow(activityCodeRow, newValue as? FormRowValueObject)
                "status" -> reloadRow(statusRow, newValue as? FormRowValueObject)
                "department" -> reloadRow(departmentRow, newValue as? FormRowValueObject)
                "distributors" -> reloadRow(distributorsRow, newValue as? FormRowValueObject)
                "likelihood" -> {
                    val valueChanged = (newValue as? FormRowValueObject)?.value
                    if (valueChanged is Double) {
                    }
                }
                "signature" -> {
                    val valueChanged = (newValue as? FormRowValueObject)?.value
                    if (valueChanged is Double) {

                    }
                }

            }
        }
    }

    /**
     * The bitmap is kept in cardImage, while the row is reloaded with the Uri as its value.
     */
    override fun updateImage(bitmap: Bitmap?, uri: Uri?) {
        super.updateImage(bitmap, uri)
        cardImage = bitmap
        reloadRow(imageRow, FormRowValueObject(uri))
    }

    /**
     * Each coordinate is stored as a Double, with its toString as the display text. For example,
     * 41.5 is shown as "41.5".
     */
    override fun updateLatLon(addressPassed: Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)
        reloadRow(latRow, FormRowValueObject(value = latitude, displayText = latitude.toString()))
        reloadRow(longRow, FormRowValueObject(value = longitude, displayText = longitude.toString()))
    }


    companion object {
        /**
         * This is the tag string for this form.
         */
        val TAG = "TestForm"

    }
}
