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
 * Builds a fixed set of sections and rows, opens a helper dialog per row tag on click, and keeps
 * dependent rows in step when values change.
 */
class TestForm(val listener: ShouldReload? = null) : FormBuilder() {

    interface ShouldReload {
        fun shouldReload()
    }

    //Page contents
    private var imageRow: FormRow? = null
    private var entityTypeRow: FormRow? = null
    private var entityRow: FormRow? = null
    private var accRow: FormRow? = null
    private var userRow: FormRow? = null
    private var contactRow: FormRow? = null
    private var countryRow: FormRow? = null
    private var krCostRow: FormRow? = null
    private var regionRow: FormRow? = null
    private var languageRow: FormRow? = null
    private var zoneRow: FormRow? = null
    private var departmentRow: FormRow? = null
    private var statusRow: FormRow? = null
    private var activityCodeRow: FormRow? = null
    private var topicsRow: FormRow? = null
    private var distributorsRow: FormRow? = null
    private var hideSection: FormSection? = null
    private var switchRow: FormRow? = null
    private var latRow: FormRow? = null
    private var longRow: FormRow? = null
    private var switchSectionRow: FormRow? = null

    //Variables
    private var entityType: Entity? = null
    private var account: Account? = null
    private var contact: Contact? = null
    private var cardImage: Bitmap? = null
    private var address: Address? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        // Sample address used as the input for the current-location button.
        address = Address().apply {
            address = "Calle de Ejemplo"
            city = "Ciudad Ejemplo"
            zip = "00000"
        }
    }

    private fun setToolbar() {
    }


    override fun setupForm() {
        super.setupForm()
        // A fresh FormManager is assigned before any section is built, because every formSection
        // and addFormSection call below goes through it.
        form = FormManager()

        // Image selector
        form.formSection().let {
            imageRow = FormRow(tag = "image", rowType = FormRowTypes.businessCardImage).also { row -> it.addRow(row) }
            form.addFormSection(it)
        }

        // Data section type selector
        form.formSection(title = getString(R.string.Account)).let {
            // The values are Entity constants. onValueChange stores the selected one in
            // entityType, which gates the "entity" selector.
            entityTypeRow = FormRow(
                tag = "entity_type",
                rowType = FormRowTypes.spinner,
                title = getString(R.string.entity_type),
                rowValues = arrayListOf(
                    FormRowValueObject(value = Entity.account, text = Entity.account.translation),
                    FormRowValueObject(value = Entity.prospect, text = Entity.prospect.translation),
                    FormRowValueObject(value = Entity.contact, text = Entity.contact.translation),
                    FormRowValueObject(value = Entity.opportunity, text = Entity.opportunity.translation),
                    FormRowValueObject(value = Entity.lead, text = Entity.lead.translation),
                    FormRowValueObject(value = Entity.caseEntity, text = Entity.caseEntity.translation)
                ),
            ).also { row -> it.addRow(row) }
            entityRow = FormRow(tag = "entity", rowType = FormRowTypes.customSelector, title = getString(R.string.Entity)).also { row -> it.addRow(row) }
            form.addFormSection(it)
        }

        // Data section
        form.formSection(title = getString(R.string.Information)).let {

            // Preset to 20 minutes from now. Its tag has no case in the handlers below.
            it.addRow(
                FormRow(
                    tag = "email", rowType = FormRowTypes.dateTimePicker, title = getString(R.string.Date),
                    rowValue = FormRowValueObject(dateByAdding(Date(), TimeUnit.minute, 20))
                )
            )
            // Three rows share the tag "phone", and neither handler here has a case for it. All
            // three reach only the super handlers.
            it.addRow(
                FormRow(
                    tag = "phone", rowType = FormRowTypes.datePicker, title = "Only Date", description = "asdfasdf asdf asdf asdf asd fasd fas dfas dfa sdf asdf asd fasd fasd fas df sdf",
                    rowValue = FormRowValueObject(dateByAdding(Date(), TimeUnit.day, 8))
                )
            )
            accRow = FormRow(tag = "account", rowType = FormRowTypes.customSelector, title = getString(R.string.Account)).also { row -> it.addRow(row) }
            contactRow = FormRow(tag = "contact", rowType = FormRowTypes.customSelector, title = getString(R.string.Contact)).also { row -> it.addRow(row) }
            userRow = FormRow(tag = "user", rowType = FormRowTypes.customSelector, title = getString(R.string.User)).also { row -> it.addRow(row) }
            countryRow = FormRow(
                tag = "country", rowType = FormRowTypes.customSelector, title = getString(R.string.Country),
                rowValues = ArrayList(MasterController.countries.map { country -> FormRowValueObject(country, country.code.separateTextBy(country.name, " | ")) })
            ).also { row -> it.addRow(row) }
            // Starts with no options. Picking a country fills them.
            regionRow = FormRow(tag = "region", rowType = FormRowTypes.customSelector, title = getString(R.string.Region)).also { row -> it.addRow(row) }
            languageRow = FormRow(tag = "language", rowType = FormRowTypes.customSelector, title = getString(R.string.Language),
                rowValues = ArrayList(LanguageController.getAllLanguages(false).map { language -> FormRowValueObject(language, language.name) })).also { row -> it.addRow(row) }
            // Starts with an empty option list, and nothing in this form fills it.
            zoneRow = FormRow(tag = "zone", rowType = FormRowTypes.customSelector, title = getString(R.string.Zone), rowValues = ArrayList()).also { row -> it.addRow(row) }
            activityCodeRow = FormRow(
                tag = "activity", rowType = FormRowTypes.customSelector, title = getString(R.string.Activity),
                rowValues = ArrayList(AccountController.getActivities(false).map { aux -> FormRowValueObject(aux, aux.code.separateTextBy(aux.description, " | ")) })
            ).also { row -> it.addRow(row) }
            departmentRow = FormRow(
                tag = "department", rowType = FormRowTypes.customSelector, title = getString(R.string.Department),
                rowValues = ArrayList(AccountController.getDepartments().map { aux -> FormRowValueObject(aux, aux.code.separateTextBy(aux.description, " | ")) })
            ).also { row -> it.addRow(row) }
            statusRow = FormRow(
                tag = "status", rowType = FormRowTypes.customSelector, title = getString(R.string.Status),
                rowValues = ArrayList(OpportunityController.getOpportunityStatuses(false).map { aux -> FormRowValueObject(aux, aux.code.separateTextBy(aux.description, " | ")) })
            ).also { row -> it.addRow(row) }

            form.addFormSection(it)
        }

        form.formSection(title = getString(R.string.Account)).let {
            s ->
            s.addRow(FormRow(tag = "spinner", rowType = FormRowTypes.spinner, title = "Spinner", rowValue = FormRowValueObject("test", "test"),
                rowValues = arrayListOf(FormRowValueObject("test 1", "test"),FormRowValueObject("test 2", "test2") ))
            )
            s.addRow(FormRow(tag = "phone", rowType = FormRowTypes.plainText, title = getString(R.string.Phone), icon = R.drawable.photo_gallery_icon))
            s.addRow(FormRow(tag = "comment", rowType = FormRowTypes.textArea, title = getString(R.string.Comment), maxLength = 300))
            switchRow = FormRow(tag = "switch", rowType = FormRowTypes.switch, title = "Switch", rowValue = FormRowValueObject(false)).also { row -> s.addRow(row) }
            // multiselection is read once here from switchRow's initial value (false). Toggling
            // the switch later does not change it. The switch only removes the row or re-adds it,
            // so switchRow must already exist at this point.
            distributorsRow = FormRow(
                tag = "distributors", rowType = FormRowTypes.customSelector, title = getString(R.string.Distributor), multiselection = switchRow?.rowValue?.value as? Boolean ?: false
            ).also { row -> s.addRow(row) }

            form.addFormSection(s)
        }

        form.formSection(title = getString(R.string.Account)).let {
            switchSectionRow = FormRow(tag = "switch_section", rowType = FormRowTypes.switch, title = "Switch", rowValue = FormRowValueObject(false)).also { row -> it.addRow(row) }
            form.addFormSection(it)
        }


        // Kept in a field so the whole section can be removed and re-added by the "switch_section"
        // row.
        hideSection = form.formSection(title = getString(R.string.Location))
        latRow = FormRow(tag = "latitude", rowType = FormRowTypes.numberWithDecimal, title = "Latitude").also { row -> hideSection?.addRow(row) }
        longRow = FormRow(tag = "longitude", rowType = FormRowTypes.numberWithDecimal, title = "Longitude").also { row -> hideSection?.addRow(row) }
        hideSection?.addRow(FormRow(tag = "button", rowType = FormRowTypes.button, title = getString(R.string.Current_Location)))

        form.addFormSection(hideSection)

        form.formSection(title = getString(R.string.Other_information)).let {
            // Preset to 58.0f, with matching display text "58%".
            it.addRow(FormRow(tag = "likelihood", rowType = FormRowTypes.percentatgeBar, title = getString(R.string.likelihood)).apply { rowValue = FormRowValueObject(58.0f, "58%") })
            it.addRow(FormRow(tag = "phone", rowType = FormRowTypes.number, title = "Number"))

            form.addFormSection(it)
        }

        createForm()
    }

    /**
     * Dispatch is by tag. Tags with no case here (date, spinner, comment, switch, number) get only
     * the super behaviour.
     */
    override fun onClickListener(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)

        when (row.tag) {
            "account" -> {
                FormAccountHelper(selectedContact = contact, title = row.title, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this)
                    .show(parentFragmentManager.beginTransaction(), "FormAccountHelper")
            }
            "contact" -> {
                FormContactHelper(row.title, account, row, rowPosition, sectionPosition, this).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            "entity" -> {
                // The entity list needs a type to list. Until one is picked in the spinner, only a
                // toast is shown.
                entityType
                    ?.let { FormEntityListHelper(row.title, it, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this).show(parentFragmentManager.beginTransaction(), FormEntityListHelper.TAG) }
                    ?: let { CustomToast.make(requireContext(), "Select entity first") }
            }
            "user" -> {
                // Assignable reps are always fetched for prospects, whatever entity type is
                // selected.
                FormUserHelper(title = row.title, repsToAssign = RepController.getRepsToAssignTo(Entity.prospect), row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this).show(parentFragmentManager.beginTransaction(), FormUserHelper.TAG)
            }
            "country", "region", "activity", "language", "zone", "status", "department", "krCost", "topic" -> {
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)

            }
            "image" -> {
                showPictureDialog(sectionPosition)
            }
            "button" -> {
                // Uses the sample address set in onViewCreated. Coordinates come back through
                // updateLatLon.
                getLocation(address)
            }
            "distributors" -> {
                FormAccountHelper(
                    title = row.title,
                    row = row,
                    rowPosition = rowPosition,
                    sectionPosition = sectionPosition,
                    listener = this,
                    includeSources =  UserSettings.integrationType() != IntegrationType.alvedor,
                    onlyDistributors = true
                ).show(parentFragmentManager.beginTransaction(), "FormAccountHelper")

            }
        }
    }

    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        // Null values stop here. A cleared selection therefore never resets entityType, account or
        // contact, and never clears the dependent rows.
        newValue?.let {
            when (row.tag) {
                "entity_type" -> {
                    // The selection in the entity row belongs to the previous type, so it is
                    // cleared whenever the type changes.
                    entityType = (newValue as? FormRowValueObject)?.value as? Entity
                    reloadRow(entityRow, null)
                }
                "entity" -> reloadRow(entityRow, newValue as? FormRowValueObject)
                "account" -> {
                    // Stored so it can be passed to FormContactHelper when the contact row is
                    // clicked.
                    account = (newValue as? FormRowValueObject)?.value as? Account
                    reloadRow(accRow, newValue as? FormRowValueObject)
                }
                "contact" -> {
                    // Stored so it can be passed to FormAccountHelper as selectedContact.
                    contact = (newValue as? FormRowValueObject)?.value as? Contact
                    reloadRow(contactRow, newValue as? FormRowValueObject)
                }
                "topic" -> reloadRow(topicsRow, newValue as? FormRowValueObject)
                "country" -> {
                    reloadRow(countryRow, newValue as? FormRowValueObject)
                    // Regions are looked up by the chosen country's code, with "" as the fallback
                    // when the value is not a Country. The region row then loses its selection and
                    // gets the new options.
                    val regions = MasterController.getRegions(if (newValue == null) "" else (countryRow?.rowValue?.value as? Country)?.code ?: "")
                    reloadRow(regionRow, null,
                        rowValues = ArrayList(regions.map { region -> FormRowValueObject(region, region.code.separateTextBy(region.name, " | ")) }))
                }
                "switch" -> {
                    val isSwitchOn = newValue as? Boolean ?: false
                    if (isSwitchOn) {
                        removeRow(distributorsRow)
                    } else {
                        // Re-inserts the distributors row at rowPosition + 1, right under the
                        // switch. This relies on the distributors row directly following the
                        // switch row in its section.
                        addRow(distributorsRow, sectionPosition, rowPosition + 1)
                    }
                }
                "switch_section" ->  {
                    val isSwitchOn = newValue as? Boolean ?: false
                    if (isSwitchOn) {
                        removeSection(hideSection)
                    } else {
                        // The location section goes back at sectionPosition + 1. That matches the
                        // build order, where hideSection is added right after the section holding
                        // this switch.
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

    override fun updateImage(bitmap: Bitmap?, uri: Uri?) {
        super.updateImage(bitmap, uri)
        // The bitmap is kept in cardImage, while the row is refreshed with only the URI.
        cardImage = bitmap
        reloadRow(imageRow, FormRowValueObject(uri))
    }

    override fun updateLatLon(addressPassed: Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)
        // Each row gets the raw Double plus its toString text, e.g. 40.4168 shows as "40.4168".
        reloadRow(latRow, FormRowValueObject(value = latitude, text = latitude.toString()))
        reloadRow(longRow, FormRowValueObject(value = longitude, text = longitude.toString()))
    }


    companion object {
        val TAG = "TestForm"

    }
}
