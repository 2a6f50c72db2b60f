/*
 * Shows a full-screen form dialog that creates a customer or prospect account or edits an existing
 * one, then saves and uploads it. onAttach loads defaults, assignable reps and user relations in a
 * main-thread coroutine and then calls setupForm, which builds tagged FormRow sections and
 * prefills them in edit mode. onValueChange copies each edit into account or the working address
 * and sets somethingHasChanged, and onClickListener opens picker dialogs that report back to this
 * form. saveAccount validates, merges the address, creates or updates the account, applies rep
 * assignments and pushes it through SyncOnDemandController before notifying the listener.
 */
package net.alvedor.repcamp.ui.accounts.form

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.api.services.AccountController
import net.alvedor.repcamp.api.services.LanguageController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MasterController
import net.alvedor.repcamp.api.services.RepController
import net.alvedor.repcamp.api.services.SettingsController
import net.alvedor.repcamp.db.repositories.AccountMasterRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.ContactItem
import net.alvedor.repcamp.domain.company.Country
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.Permission
import net.alvedor.repcamp.domain.company.Region
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.SocialType
import net.alvedor.repcamp.domain.company.UserRelation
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
import net.alvedor.repcamp.ui.formBuilder.helpers.FormAccountHelper
import net.alvedor.repcamp.ui.formBuilder.helpers.FormUserHelper
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes
import net.alvedor.repcamp.utils.FormRowLengthCheck
import net.alvedor.repcamp.utils.FormRowsLength
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * When inEditMode is false, the account passed in is replaced in onAttach by a fresh
 * Account(accountType), so only its type matters then. accountType also picks the permissions in
 * canAssign and the marketing default for new accounts. The rep list loaded in onAttach follows
 * account.entityType instead. listener hears the outcome of each upload, and transition is handed
 * to FormBuilder unchanged.
 */
class AccountForm(var account: Account, var inEditMode: Boolean = false, var accountType: AccountType, val listener: ShouldReload?, val transition: FormDialogTransition = FormDialogTransition.fromBottom):
    FormBuilder(transition = transition) {

    companion object{
        val TAG = "AccountForm"
    }

    /**
     * Routes the system back button through shouldDismiss, so unsaved edits trigger a confirmation
     * prompt instead of closing the dialog at once. The toolbar navigation button does not go
     * through this path.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                shouldDismiss()
            }
        }
    }

    /**
     * Receives the result of an upload: the account looked up by the GUID that the sync returns,
     * or null when the sync returns no GUID. The argument can also be null when a GUID comes back
     * but AccountController.find cannot locate it.
     */
    interface ShouldReload {
        fun shouldReload(account: Account?)
    }

    /**
     * Set by every onValueChange call and by updateLatLon, and reset to false in onAttach.
     * saveAccount writes nothing unless it is true, and shouldDismiss prompts before closing only
     * when it is true.
     */
    private var somethingHasChanged = false
    /**
     * Latitude and longitude rows are kept so updateLatLon can reload them with a location fix,
     * and regionRow is kept so a country change can refill its options.
     */
    private var latAddressRow: FormRow? = null
    private var lonAddressRow: FormRow? = null
    private var regionRow: FormRow? = null
    /**
     * Working reference taken from account.getMainAddress() in onViewCreated. Address rows write here
     * through ?., so while it is null those edits are dropped. It is passed to
     * account.setMainAddress only when saving.
     */
    private var address: Address? = null
    /**
     * Kept so the distributor switch can remove and re-insert the distributor selector row. Both
     * stay null when the user lacks the distributor permission, and the ?. calls on them then do
     * nothing.
     */
    private var isDistributorRow: FormRow? = null
    private var distributorsRow: FormRow? = null
    /**
     * Assigned in onAttach before that coroutine queues setupForm. setupForm, isLoggedUserKrRep
     * and the picker clicks read it, and any read before the assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var reps: ArrayList<Rep>
    /**
     * GUIDs of the reps picked in the Assigned users rows, passed to AccountController.create for
     * new accounts. onValueChange keeps each GUID at most once, and onRemoveMultiRowClick takes a
     * GUID out when its row is cleared.
     */
    private var repsGUIDS = arrayListOf<String>()
    /**
     * Each relation's code doubles as the tag of its row, which is how the else branches of
     * onValueChange and onClickListener recognise relation rows.
     */
    private var userRelations = ArrayList<UserRelation>()
    /**
     * Maps a relation code to the GUID of the rep chosen for it. setupForm seeds it from stored
     * parameters for new accounts, onValueChange overwrites an entry on each pick, and saveAccount
     * assigns every entry after the create or update.
     */
    private var userRelationsUsers = hashMapOf<String, String>()
    /**
     * Both sections are built in setupForm and kept so their switch rows can insert them after the
     * switch's own section or remove them again.
     */
    private var socialInfoSection: FormSection? = null
    private var commercialInfoSection: FormSection? = null


    /**
     * Set once saveAccount passes validation and reset only in onAttach, so further save taps do
     * nothing while an upload is in progress or after a save has started.
     */
    private var performingAction = false

    /**
     * The value of each entry is the tag of its row, and onValueChange and onClickListener
     * dispatch by comparing row.tag with these values. Relation rows use relation codes as tags
     * instead, so a relation code equal to one of these values would be handled by that value's
     * branch rather than the relation branch.
     */
    private enum class Tags(val value: String) {
        CODE("code"),
        FISCAL_NAME("Firstname"),
        TRADE_NAME("Lastname"),
        VAT("vat"),
        TEL("tel"),
        TEL2("tel2"),
        TEL3("tel3"),
        EMAIL("email"),
        EMAIL2("email2"),
        EMAIL3("email3"),
        FAX("fax"),
        ADDRESS1("Address1"),
        ADDRESS2("Address2"),
        CITY("City"),
        POSTCODE("Postcode"),
        COUNTRY("Country"),
        REGION("Region"),
        MANAGEMENT_ACCOUNT("management_account"),
        BILLING_ACCOUNT("billing_account"),
        DEFAULT_BILLING("default_billing"),
        DEFAULT_SHIPPING("default_shipping"),
        LANGUAGE("language"),
        REPS_LINK("reps_link"),
        LONGITUDE("Longitude"),
        LATITUDE("Latitude"),
        CURRENT_LOCATION("Current_Location"),
        TWITTER("Twitter"),
        INSTAGRAM("Instagram"),
        FACEBOOK("Facebook"),
        SKYPE("Skype"),
        LINKEDIN("Linkedin"),
        WEB("Web"),
        socialSwitch("socialSwitch"),
        ALLOW_MARKETING("Allow_marketing"),
        APLICAR_KR_TASA1("Aplicar_kr_tasa1"),
        APLICAR_KR_TASA2("Aplicar_kr_tasa2"),
        PAYMENTMETHOD("payment_method"),
        ACTIVITY("activity"),
        CATEGORY("category"),
        ZONE("zone"),
        DISCOUNT("discount"),
        IBAN("iban"),
        SWIFT("swift"),
        CASHDISCOUNT("cash_discount"),
        TAX_CODE("tax_code"),
        IS_RQ("is_rq"),
        VAT_EXEMPTION("vat_exemption"),
        TRADE_INFO("trade_info"),
        PRICE_LIST("price_list"),
        KRCCOST("krCCost"),
        DESCRIPTION("description"),
        ISDISTRIBUTOR("isDistributor"),
        DISTRIBUTOR("distributor")
    }

    /**
     * Shows a loading dialog and does the data work in a main-thread coroutine. For a new account
     * it builds Account(accountType) and applies the default activity, category, zone, country and
     * region, each only when the controller returns one. It then loads the reps for the account's
     * entity and the user relations, and queues a second launch that creates the FormManager,
     * attaches the adapter, builds the form and hides the loading dialog.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog(true)

        // Resetting the two flags here means every attach starts with no pending changes and an
        // open save path.
        MainScope().launch {
            somethingHasChanged = false
            performingAction = false

            if (!inEditMode) {
                // Replaces whatever account the caller passed, so fields from it are not carried
                // into a new record.
                account = Account(accountType)
                AccountController.getDefaultActivities()?.let {
                    account.activityCode = it.code
                }
                AccountController.getDefaultCategories()?.let {
                    account.categoryCode = it.code
                }
                AccountController.getDefaultZone()?.let {
                    account.zone = it.code
                }
                AccountController.getDefaultCountry()?.let {
                    // Country and region store both code and name, so the selector rows can later
                    // show them as "code | name".
                    account.countryCode = it.code
                    account.country = it.name
                }
                AccountController.getDefaultRegion()?.let {
                    account.regionCode = it.code
                    account.region = it.name
                }
            }

            // Only a customer entity type loads customer reps; every other type, prospect
            // included, loads prospect reps.
            reps = RepController.getRepsToAssignTo(if(account.entityType == AccountType.customer) Entity.customer else Entity.prospect)

            userRelations = AccountController.getUserRelations()

            // The nested launch queues the form setup as a separate task on the main thread, after
            // reps and userRelations are assigned, since setupForm reads both.
            MainScope().launch {
                form = FormManager()

                binding.formRecyclerView.adapter = adapter
                setupForm()
                loadingDialog.dismissDialog()
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the form setup, because setToolbar reads account.entityType and
        // inEditMode for the title.
        setToolbar()

        address = account.getMainAddress()

    }

    /**
     * The title depends on mode and entity type: a customer in edit mode shows Edit_Customer, a
     * new prospect New_prospect, and any non-customer type the prospect texts.
     */
    private fun setToolbar() {
        if (inEditMode) {
            binding.toolbar.title =
                getString(if (account.entityType == AccountType.customer) R.string.Edit_Customer else R.string.Edit_Prospect)
        } else {
            binding.toolbar.title =
                getString(if (account.entityType == AccountType.customer) R.string.New_customer else R.string.New_prospect)
        }
        binding.toolbar.inflateMenu(R.menu.form_menu)
        // Closing through the navigation button skips the discard prompt. It reloads account by
        // GUID so the in-memory copy drops unsaved edits when a stored copy exists, then
        // dismisses.
        binding.toolbar.setNavigationOnClickListener {
            AccountController.find(account.GUID)?.let {
                account = it
            }
            dialog?.dismiss()
        }

        // Only the save item acts, but the listener returns true for every item, so all menu
        // clicks count as handled.
        binding.toolbar.setOnMenuItemClickListener { menuItem ->
            if (menuItem?.itemId == R.id.save_btt) {
                saveAccount()
            }
            true
        }
    }

    /**
     * Builds the sections in a fixed order: main information, other information, optional
     * accounts, contact details, address, geolocation, default address switches, social
     * information, trade information, language and comment, optional distributor, optional
     * assigned reps, and assigned users. In edit mode most rows are prefilled from account, while
     * new accounts start mostly blank. It replaces any FormManager set earlier and ends by handing
     * the form to createForm.
     */
    override fun setupForm() {
        super.setupForm()
        form = FormManager()
        var section = form.formSection(
            getString(R.string.Main_information).uppercase(
                Locale.ROOT
            )
        )
        // The code row appears only when editing and is disabled, since codes of new accounts are
        // not entered here.
        if (inEditMode) {
            section.addRow(
                FormRow(
                    Tags.CODE.value,
                    FormRowTypes.plainText,
                    getString(R.string.Code),
                    FormRowValueObject(null, account.code),
                    isEnabled = false
                )
            )
        }
        // The only row marked required; saveAccount separately refuses an empty fiscal name.
        section.addRow(
            FormRow(
                Tags.FISCAL_NAME.value,
                FormRowTypes.plainText,
                getString(R.string.Fiscal_Name),
                required = true
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.fiscalName))
                }
            }
        )
        section.addRow(
            FormRow(
                Tags.TRADE_NAME.value,
                FormRowTypes.plainText,
                getString(R.string.Trade_Name)
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.commercialName))
                }
            }
        )
        section.addRow(
            FormRow(Tags.VAT.value, FormRowTypes.plainText, getString(R.string.VAT)).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.vat))
                }
            }
        )
        // The label is the Phone string plus the configured main phone label, or plus the Main
        // string when that setting is empty. The same rule builds the main email label and the
        // length-check labels in saveAccount.
        section.addRow(
            FormRow(
                Tags.TEL.value, FormRowTypes.phone,
                "${getString(R.string.Phone)} ${
                    UserSettings.customerPhoneMainLabelName.invoke().ifEmpty {
                        getString(R.string.Main)
                    }
                }"
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.tel1))
                }
            }
        )
        section.addRow(
            FormRow(
                Tags.EMAIL.value,
                FormRowTypes.email,
                "${getString(R.string.Email)} ${
                    UserSettings.customerEmailMainLabelName.invoke().ifEmpty {
                        getString(R.string.Main)
                    }
                }"
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.email))
                }
            }
        )
        form.addFormSection(section)
        val activitiesList = AccountController.getActivities()

        section = form.formSection(getString(R.string.Other_information))
        // Options carry the activity code as value and "code | description" as text. In edit mode
        // the current activity is preselected only when its code appears in the list, with the
        // activity object itself as value.
        section.addRow(
            FormRow(
                Tags.ACTIVITY.value,
                FormRowTypes.customSelector,
                getString(R.string.Activity),
                spinnerArray = ArrayList(activitiesList.map { aux ->
                    FormRowValueObject(
                        aux.code,
                        aux.code.separateTextBy(aux.description, " | ")
                    )
                })
            ).apply {
                if (inEditMode) {
                    activitiesList.find { aux -> aux.code == account.activityCode }?.let { aux ->
                        setRowValue(
                            FormRowValueObject(
                                aux,
                                aux.code.separateTextBy(aux.description, " | ")
                            )
                        )
                    }
                }
            }
        )
        // Categories follow the same pattern as activities: code as option value, and a preset
        // only when the account's category code is found.
        val categoryList = AccountController.getCategories()
        section.addRow(
            FormRow(
                Tags.CATEGORY.value,
                FormRowTypes.customSelector,
                getString(R.string.Category),
                spinnerArray = ArrayList(categoryList.map { aux ->
                    FormRowValueObject(
                        aux.code,
                        aux.code.separateTextBy(aux.description, " | ")
                    )
                })
            ).apply {
                if (inEditMode) {
                    categoryList.find { aux -> aux.code == account.categoryCode }?.let { aux ->
                        setRowValue(
                            FormRowValueObject(
                                aux,
                                aux.code.separateTextBy(aux.description, " | ")
                            )
                        )
                    }
                }
            }
        )
        // Only eligible price lists are offered. An account whose current price list is not
        // eligible shows no preset in edit mode.
        val elegiblePriceLists = AccountController.getElegiblePriceLists()
        section.addRow(
            FormRow(
                Tags.PRICE_LIST.value,
                FormRowTypes.customSelector,
                getString(R.string.Price_list),
                spinnerArray = ArrayList(elegiblePriceLists.map { aux ->
                    FormRowValueObject(
                        aux.code,
                        aux.code.separateTextBy(aux.description, " | ")
                    )
                }).apply {
                    // Index 0 is a "No price list" choice with a null value. Picking it leads
                    // onValueChange to set priceListCode to null.
                    add(0, FormRowValueObject(null, getString(R.string.No_price_list)))
                }
            ).apply {
                if (inEditMode) {
                    elegiblePriceLists.find { e -> e.code == account.priceListCode }
                        ?.let { priceList ->
                            setRowValue(
                                FormRowValueObject(
                                    priceList,
                                    priceList.code.separateTextBy(priceList.description, " - ")
                                )
                            )
                        }
                }
            }
        )
        // Zones follow the same pattern: code as value, "code | description" as text, and a preset
        // only when account.zone matches a listed code.
        val zonesList = AccountController.getZones()
        section.addRow(
            FormRow(
                Tags.ZONE.value,
                FormRowTypes.customSelector,
                getString(R.string.Zone),
                spinnerArray = ArrayList(zonesList.map { aux ->
                    FormRowValueObject(
                        aux.code,
                        aux.code.separateTextBy(aux.description, " | ")
                    )
                })
            ).apply {
                if(inEditMode) {
                    zonesList.find { aux -> aux.code == account.zone }?.let { aux ->
                        setRowValue(
                            FormRowValueObject(
                                aux,
                                aux.code.separateTextBy(aux.description, " | ")
                            )
                        )
                    }
                }
            }
        )
        form.addFormSection(section)

        // The section appears only when the relations circuit is on and at least one of management
        // and billing is enabled. Each row inside is then added by its own setting, so the section
        // can hold one row or two.
        if (UserSettings.isAccountRelationsCircuitEnabled.invoke() && (UserSettings.isAccountManagementEnabled.invoke() || UserSettings.isAccountBillingEnabled.invoke())) {
            section = form.formSection(
                getString(R.string.Accounts).uppercase(
                    Locale.ROOT
                )
            )
            if (UserSettings.isAccountManagementEnabled.invoke()) {
                // No option list is given here. A tap opens FormAccountHelper, and the chosen
                // Account comes back through onValueChange.
                section.addRow(
                    FormRow(
                        Tags.MANAGEMENT_ACCOUNT.value,
                        FormRowTypes.customSelector,
                        getString(R.string.Management_account)
                    ).apply {
                        if (inEditMode) {
                            // Prefilled only when a master record exists for the stored code,
                            // showing its main name; otherwise the row starts empty.
                            AccountMasterRepository.findByCode(account.managementAccountCode)?.let {
                                setRowValue(FormRowValueObject(it, it.mainName))
                            }
                        }
                    }
                )
            }
            if (UserSettings.isAccountBillingEnabled.invoke()) {
                section.addRow(
                    FormRow(
                        Tags.BILLING_ACCOUNT.value,
                        FormRowTypes.customSelector,
                        getString(R.string.Billing_account)
                    ).apply {
                        if (inEditMode) {
                            AccountMasterRepository.findByCode(account.billingAccountCode)?.let {
                                setRowValue(FormRowValueObject(it, it.mainName))
                            }
                        }
                    }
                )
            }
            form.addFormSection(section)
        }

        // Secondary phone and email labels use the configured names as they are, without the Main
        // fallback used for the main ones.
        section = form.formSection(
            getString(R.string.Contact_details).uppercase(
                Locale.ROOT
            )
        )
        section.addRow(
            FormRow(
                Tags.TEL2.value,
                FormRowTypes.phone,
                "${getString(R.string.Phone)} ${UserSettings.customerPhone2LabelName.invoke()}"
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.tel2))
                }
            }
        )
        section.addRow(
            FormRow(
                Tags.TEL3.value,
                FormRowTypes.phone,
                "${getString(R.string.Phone)} ${UserSettings.customerPhone3LabelName.invoke()}"
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.tel3))
                }
            }
        )
        section.addRow(
            FormRow(
                Tags.EMAIL2.value,
                FormRowTypes.email,
                "${getString(R.string.Email)} ${UserSettings.customerEmail2LabelName.invoke()}"
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.email2))
                }
            }
        )
        section.addRow(
            FormRow(
                Tags.EMAIL3.value,
                FormRowTypes.email,
                "${getString(R.string.Email)} ${UserSettings.customerEmail3LabelName.invoke()}"
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.email3))
                }
            }
        )
        section.addRow(
            FormRow(Tags.FAX.value, FormRowTypes.phone, getString(R.string.Fax)).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.fax))
                }
            }
        )
        form.addFormSection(section)

        // Address rows write to the working address in onValueChange, not to account directly, but
        // are prefilled from the account's own address fields.
        section = form.formSection(getString(R.string.Address).uppercase(Locale.ROOT))
        section.addRow(
            FormRow(Tags.ADDRESS1.value, FormRowTypes.plainText, getString(R.string.Street_Address)).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.address))
                }
            }
        )
        section.addRow(
            FormRow(
                Tags.ADDRESS2.value,
                FormRowTypes.plainText,
                getString(R.string.Address2)
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.address2))
                }
            }
        )
        section.addRow(
            FormRow(Tags.CITY.value, FormRowTypes.plainText, getString(R.string.City)).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.city))
                }
            }
        )
        section.addRow(
            FormRow(Tags.POSTCODE.value, FormRowTypes.plainText, getString(R.string.Zip_Code)).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.zip))
                }
            }
        )
        // Options carry the Country object as value, which the COUNTRY branch of onValueChange
        // requires. The edit preset, shown only when a country code exists, carries the code
        // string instead.
        section.addRow(
            FormRow(
                Tags.COUNTRY.value,
                FormRowTypes.customSelector,
                getString(R.string.Country),
                spinnerArray = ArrayList(MasterController.getCountries().map {
                    FormRowValueObject(
                        it,
                        it.code.separateTextBy(it.name, " | ")
                    )
                })
            ).apply {
                if (inEditMode && account.countryCode.isNotEmpty()) {
                    setRowValue(
                        FormRowValueObject(
                            account.countryCode,
                            account.countryCode.separateTextBy(account.country, " | ")
                        )
                    )
                }
            }
        )
        // With no country code the region row gets no options until a country is picked, after
        // which onValueChange fills them from MasterController.getRegions for that country.
        regionRow = FormRow(
            Tags.REGION.value,
            FormRowTypes.customSelector,
            getString(R.string.Region)
        )
        if (account.countryCode.isNotEmpty()) {
            regionRow?.spinnerArray = ArrayList(MasterController.getRegions(account.countryCode).map {
                    FormRowValueObject(
                        it,
                        it.code.separateTextBy(it.name, " | ")
                    )
                })
        }
        // The region preset needs both edit mode and a non-empty region code; a new account with a
        // default region shows no preset even though the code is set.
        if (inEditMode && account.regionCode.isNotEmpty()) {
            regionRow?.setRowValue(
                FormRowValueObject(
                    account.regionCode,
                    account.regionCode.separateTextBy(account.region, " | ")
                )
            )
        }
        section.addRow(regionRow)
        form.addFormSection(section)

        section = form.formSection(getString(R.string.Geolocation))
        // Typed coordinates go to the working address, as updateLatLon's do.
        latAddressRow = FormRow(
            Tags.LATITUDE.value,
            FormRowTypes.numberWithDecimal,
            getString(R.string.Latitude)
        ).apply {
            // Prefilled only when a latitude is stored; the text is the Double's string form, for
            // example 12.5 shows as "12.5".
            if (inEditMode && account.latitude != null) {
                setRowValue(
                    FormRowValueObject(account.latitude, "${account.latitude}")
                )
            }
        }
        section.addRow(latAddressRow)
        lonAddressRow = FormRow(
            Tags.LONGITUDE.value,
            FormRowTypes.numberWithDecimal,
            getString(R.string.Longitude)
        ).apply {
            if (inEditMode && account.longitude != null) {
                setRowValue(
                    FormRowValueObject(
                        account.longitude,
                        "${account.longitude}"
                    )
                )
            }
        }
        section.addRow(lonAddressRow)
        // Tapping this button calls getLocation with the working address, and the fix later
        // arrives in updateLatLon.
        section.addRow(
            FormRow(
                Tags.CURRENT_LOCATION.value,
                FormRowTypes.button,
                getString(R.string.Current_Location)
            )
        )

        form.addFormSection(section)


        section = form.formSection(getString(R.string.Address))
        // The switch starts on when addressBillingCode is empty. Any toggle, on or off, makes
        // onValueChange set that code to empty.
        section.addRow(
            FormRow(
                Tags.DEFAULT_BILLING.value,
                FormRowTypes.switch,
                getString(R.string.Set_as_default_billing),
                FormRowValueObject(account.addressBillingCode == "", "")
            )
        )
        // Shipping works like billing: on when addressShippingCode is empty, and any toggle
        // empties the code.
        section.addRow(
            FormRow(
                Tags.DEFAULT_SHIPPING.value,
                FormRowTypes.switch,
                getString(R.string.Set_as_default_shipping),
                FormRowValueObject(account.addressShippingCode == "", "")
            )
        )
        form.addFormSection(section)

        section = form.formSection(getString(R.string.Social_information))
        // This switch adds or removes socialInfoSection right after its own section.
        section.addRow(
            FormRow(
                Tags.socialSwitch.value,
                FormRowTypes.switch,
                getString(R.string.Add_Social_Information_Optional)
            )
        )
        form.addFormSection(section)
        // Built with an empty title. It is registered with the form, but its rows are placed right
        // after the switch only when the switch turns on.
        socialInfoSection = form.formSection("", true, true)
        socialInfoSection?.addRow(
            FormRow(
                Tags.TWITTER.value,
                FormRowTypes.plainText,
                "@twitter"
            ).apply {
                if (inEditMode) {
                    // Each social row prefills from the first ContactItem whose type equals the
                    // matching SocialType value, using that item's value as both value and text.
                    account.socialInfo.find { it.type == SocialType.Twitter.value }
                        ?.let { contactEmailAddress ->
                            setRowValue(
                                FormRowValueObject(
                                    contactEmailAddress.value,
                                    contactEmailAddress.value
                                )
                            )
                        }
                }
            }
        )
        socialInfoSection?.addRow(
            FormRow(
                Tags.INSTAGRAM.value,
                FormRowTypes.plainText,
                "Instagram"
            ).apply {
                if (inEditMode) {
                    account.socialInfo.find { it.type == SocialType.Instagram.value }
                        ?.let { contactEmailAddress ->
                            setRowValue(
                                FormRowValueObject(
                                    contactEmailAddress.value,
                                    contactEmailAddress.value
                                )
                            )
                        }
                }
            }
        )
        socialInfoSection?.addRow(
            FormRow(
                Tags.FACEBOOK.value,
                FormRowTypes.plainText,
                getString(R.string.Facebook)
            ).apply {
                if (inEditMode) {
                    account.socialInfo.find { it.type == SocialType.Facebook.value }
                        ?.let { contactEmailAddress ->
                            setRowValue(
                                FormRowValueObject(
                                    contactEmailAddress.value,
                                    contactEmailAddress.value
                                )
                            )
                        }
                }
            }
        )
        socialInfoSection?.addRow(
            FormRow(
                Tags.SKYPE.value,
                FormRowTypes.plainText,
                getString(R.string.Skype)
            ).apply {
                if (inEditMode) {
                    account.socialInfo.find { it.type == SocialType.Skype.value }
                        ?.let { contactEmailAddress ->
                            setRowValue(
                                FormRowValueObject(
                                    contactEmailAddress.value,
                                    contactEmailAddress.value
                                )
                            )
                        }
                }
            }
        )
        socialInfoSection?.addRow(
            FormRow(
                Tags.LINKEDIN.value,
                FormRowTypes.plainText,
                getString(R.string.LinkedIn)
            ).apply {
                if (inEditMode) {
                    account.socialInfo.find { it.type == SocialType.Linkedin.value }
                        ?.let { contactEmailAddress ->
                            setRowValue(
                                FormRowValueObject(
                                    contactEmailAddress.value,
                                    contactEmailAddress.value
                                )
                            )
                        }
                }
            }
        )
        socialInfoSection?.addRow(
            FormRow(Tags.WEB.value, FormRowTypes.plainText, getString(R.string.URL)).apply {
                if (inEditMode) {
                    account.socialInfo.find { it.type == SocialType.Website.value }
                        ?.let { contactEmailAddress ->
                            setRowValue(
                                FormRowValueObject(
                                    contactEmailAddress.value,
                                    contactEmailAddress.value
                                )
                            )
                        }
                }
            }
        )
        form.addFormSection(socialInfoSection)

        section = form.formSection(getString(R.string.Trade_information))
        // This switch adds or removes commercialInfoSection right after its own section, like the
        // social switch.
        section.addRow(
            FormRow(
                Tags.TRADE_INFO.value,
                FormRowTypes.switch,
                getString(R.string.Add_Trade_info_Optional)
            )
        )
        form.addFormSection(section)
        commercialInfoSection = form.formSection("", true, true)
        commercialInfoSection?.addRow(
            FormRow(
                Tags.DISCOUNT.value,
                FormRowTypes.percentatgeBar,
                getString(R.string.Special_discount)
            ).apply {
                if (inEditMode) {
                    // The preset stores the raw number and shows it with a percent sign, for
                    // example 12.5 as "12.5%".
                    setRowValue(FormRowValueObject(account.discount, "${account.discount}%"))
                }
            }
        )
        // The cash discount row exists only with the alvedor integration.
        if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) {
            commercialInfoSection?.addRow(
                FormRow(
                    Tags.CASHDISCOUNT.value,
                    FormRowTypes.percentatgeBar,
                    getString(R.string.Cash_discount)
                ).apply {
                    if (inEditMode) {
                        setRowValue(
                            FormRowValueObject(
                                account.cashDiscount,
                                "${account.cashDiscount}%"
                            )
                        )
                    }
                }
            )
        }

        val paymentMethodList = AccountController.getPaymentMethods()
        // Options carry the payment method code as value and its name as text. The edit preset
        // needs a non-empty code that findPaymentMethodByCode resolves.
        commercialInfoSection?.addRow(FormRow(
            Tags.PAYMENTMETHOD.value,
            FormRowTypes.customSelector,
            getString(R.string.Payment_method),
            spinnerArray = ArrayList(paymentMethodList.map { FormRowValueObject(it.code, it.name) })
        ).apply{
                if (inEditMode && account.paymentMethodCode.isNotEmpty()){
                    AccountController.findPaymentMethodByCode(account.paymentMethodCode)?.let {
                        setRowValue(FormRowValueObject(it, it.name))
                    }
                }
            })
        commercialInfoSection?.addRow(FormRow(
            Tags.IBAN.value,
            FormRowTypes.plainText,
            getString(R.string.IBAN)
        ).apply{
                if (inEditMode){
                    setRowValue(FormRowValueObject(account.iban, account.iban))
                }
            })
        commercialInfoSection?.addRow(FormRow(
            Tags.SWIFT.value,
            FormRowTypes.plainText,
            getString(R.string.SWIFT)
        ).apply{
                if (inEditMode){
                    setRowValue(FormRowValueObject(account.swift, account.swift))
                }
            })
        // Each tax switch appears only when both of its settings are true, and starts on only when
        // the stored field equals 1.
        if(UserSettings.aplicarResidus1.invoke() && UserSettings.controlAplicacióClientResidus1.invoke()) {
            commercialInfoSection?.addRow(FormRow(
                Tags.APLICAR_KR_TASA1.value,
                FormRowTypes.switch,
                getString(R.string.Aplicar_tasa_1),
                FormRowValueObject(account.aplicarKrTasa1 == 1, "")
            ))
        }
        if(UserSettings.aplicarResidus2.invoke() && UserSettings.controlAplicacióClientResidus2.invoke()) {
            commercialInfoSection?.addRow(FormRow(
                Tags.APLICAR_KR_TASA2.value,
                FormRowTypes.switch,
                getString(R.string.Aplicar_tasa_2),
                FormRowValueObject(account.aplicarKrTasa2 == 1, "")
            ))
        }
        // Starts on only when the stored flag equals 1; 0 or any other number shows off. The next
        // switch follows the same rule.
        commercialInfoSection?.addRow(FormRow(
            Tags.VAT_EXEMPTION.value,
            FormRowTypes.switch,
            getString(R.string.Vat_Exemption),
            FormRowValueObject(account.isTaxExclude == 1, "")
        ))
        commercialInfoSection?.addRow(FormRow(
            Tags.IS_RQ.value,
            FormRowTypes.switch,
            getString(R.string.Equalization_Tax),
            FormRowValueObject(account.hasEqualizationTax == 1, "")
        ))
        // The marketing switch appears only when the gdpr setting is off. Editing shows the stored
        // flag, while a new account starts from the prospect or customer default, on only when
        // that default equals 1.
        if (!UserSettings.gdpr.invoke()){
            commercialInfoSection?.addRow(FormRow(
                Tags.ALLOW_MARKETING.value,
                FormRowTypes.switch,
                getString(R.string.Allow_marketing)
            ).also {
                if(inEditMode) {
                    it.setRowValue(FormRowValueObject(account.allowMarketing == 1, ""))
                } else {
                    val marketingDefault = if (accountType == AccountType.prospect) {
                        UserSettings.sendMarketingDefaultProspect.invoke()
                    } else {
                        UserSettings.sendMarketingDefaultCustomer.invoke()
                    }
                    it.setRowValue(FormRowValueObject(marketingDefault==1, ""))
                }
            })
        }
        form.addFormSection(commercialInfoSection)

        section = form.formSection(getString(R.string.Other_information))
        val languages = LanguageController.getAllLanguages(false)
        section.addRow(FormRow(
            Tags.LANGUAGE.value,
            FormRowTypes.customSelector,
            getString(R.string.Language),
            spinnerArray = ArrayList(languages.map {
                FormRowValueObject(
                    it.code,
                    it.name
                )
            })
        ).apply {
                // A new account takes the user's language setting here, so it is stored even if
                // the row is never touched.
                if (inEditMode == false){
                    account.language = UserSettings.language.invoke()
                }
                // When the code matches a known language the row shows its name. Otherwise the raw
                // code is both value and text, so an unknown code is shown as it is.
                LanguageController.findByCode(account.language)?.let {
                    setRowValue(FormRowValueObject(it, it.name))
                } ?: run {
                   setRowValue(FormRowValueObject(account.language, account.language))
                }

            })
        section.addRow(
            FormRow(
                Tags.DESCRIPTION.value,
                FormRowTypes.textArea,
                getString(R.string.Comment)
            ).apply {
                if (inEditMode) {
                    setRowValue(FormRowValueObject(null, account.description))
                }
            }
        )
        form.addFormSection(section)

        // The distributor section is built only with this permission; without it both distributor
        // row references stay null.
        if (LoginController.sharedInstance().hasPermissions(Permission.M_Customer_Distributors)) {
            section = form.formSection(getString(R.string.Distributor_info))
            isDistributorRow = FormRow(
                Tags.ISDISTRIBUTOR.value,
                FormRowTypes.switch,
                getString(R.string.Is_distributor),
                FormRowValueObject(false)
            )
            if (inEditMode) {
                isDistributorRow?.setRowValue(FormRowValueObject(account.isDistributor == 1, ""))
            }
            section.addRow(isDistributorRow)
            // The row shows only while the switch is off (a distributor has no distributor); any
            // non-Boolean value counts as off.
            distributorsRow = FormRow(
                Tags.DISTRIBUTOR.value, FormRowTypes.customSelector,
                getString(R.string.Distributor), isHidden = isDistributorRow?.rowValue?.value as? Boolean ?: false
            )
            if (inEditMode) {
                AccountController.findItemByCode(account.distributorCode)?.let {
                    distributorsRow?.setRowValue(FormRowValueObject(null, it.code.separateTextBy(it.mainName, " | ")))
                }
            }
            section.addRow(distributorsRow)
            form.addFormSection(section)
        }

        // The relations section is built only when at least one user relation exists.
        if (userRelations.isNotEmpty()){
            section = form.formSection(getString(R.string.Assigned_reps))
            // In edit mode the rows are read-only and list each assigned user whose relation code
            // matches a known relation. A user whose relation matches none gets no row, and the
            // footer points to relation management for changes.
            if(inEditMode) {
                section.footerInfo = String.format(getString(R.string.To_assign_or_unassign_rep_to_xxx_go_to_the_relation_management), getString(R.string.account))
                val defaultAssigements = AccountController.getAssignedUsersToAccount(account.GUID, true)
                defaultAssigements.forEach {rep ->
                    userRelations.forEach {ur ->
                        if(ur.code == rep.relation){
                            section.addRow(FormRow(
                                rep.relation,
                                FormRowTypes.plainText,
                                ur.name.capitalized(),
                                FormRowValueObject(null, rep.getName()),
                                isEnabled = false
                            ))
                        }
                    }
                }
            } else {
                // For new accounts each relation gets a selector, enabled only when canAssign
                // allows it. A stored parameter for the logged-in company user and the relation
                // code can preselect a rep; the !! on the company throws when no company is logged
                // in.
                userRelations.forEach {ur ->
                    val addDeleteRow = FormRow(
                        ur.code,
                        FormRowTypes.customSelector,
                        ur.name.capitalized(),
                        isEnabled = canAssign()
                    )
                    SettingsController.findParameter(LoginController.sharedInstance().getLoggedInCompany()!!.companyUserGUID,
                        ur.code
                    )?.let {
                        if (it.value != null && it.value!!.isNotEmpty()) {
                            RepController.find(it.value!!)?.let { rep ->
                                addDeleteRow.setRowValue(FormRowValueObject(rep, rep.getName()))
                                // Seeding the map here means the default rep is assigned on save
                                // even when the user never opens the row.
                                userRelationsUsers[ur.code] = rep.GUID
                            }
                        }
                    }
                    section.addRow(
                        addDeleteRow
                    )
                }
            }
            form.addFormSection(section)
        }

        // In edit mode assigned users are listed read-only and only when there are any; new
        // accounts instead get an editable section with an Add user button.
        if (inEditMode) {
            val usersSection = AccountController.getAssignedUsersToAccount(account.GUID, false)
            if (usersSection.isNotEmpty()) {
                section = form.formSection(getString(R.string.Assigned_users))
                section.footerInfo = String.format(
                        getString(R.string.To_assign_or_unassign_rep_to_xxx_go_to_the_relation_management),
                        getString(R.string.account)
                    )
                usersSection.forEach { rep ->
                    section.addRow(
                        FormRow(
                            Tags.REPS_LINK.value,
                            FormRowTypes.plainText,
                            getString(R.string.User),
                            FormRowValueObject(rep, rep.getName()),
                            isEnabled = false
                        )
                    )
                }
                form.addFormSection(section)
            }
        } else {
            section = form.formSection(getString(R.string.Assigned_users), rightBottomButtonText = getString(R.string.Add_user))
            // This first multi-row is never removed, because onRemoveMultiRowClick clears row 0
            // instead, so the section keeps a REPS_LINK row that onRightBottomButtonClickListener
            // can find.
            val addDeleteRow = FormRow(
                Tags.REPS_LINK.value,
                FormRowTypes.multiRow,
                getString(R.string.User)
            )
            if (reps.isNotEmpty()) {
                // The first rep is preselected unless the logged-in user is the alvedor rep.
                // isNotEmpty already guarantees firstOrNull is not null.
                if (isLoggedUserKrRep() == false) {
                    reps.firstOrNull()?.let {
                        // The preselected rep also enters repsGUIDS, so it is passed to
                        // AccountController.create unless the user clears or replaces it.
                        repsGUIDS.add(reps.first().GUID)
                        addDeleteRow.setRowValue(
                            FormRowValueObject(reps.first(), reps.first().getName())
                        )
                    }
                }
            }
            section.addRow(
                addDeleteRow
            )
            form.addFormSection(section)
        }

        createForm()

    }

    /**
     * Validates in this order: fiscal name, latitude, longitude, then alvedor lengths. Each failure
     * shows a message and returns before performingAction is set, so the user can fix the field
     * and save again.
     */
    private fun saveAccount() {
        // Reads the value that onValueChange stored, so a name made only of spaces passes this
        // check.
        if (account.fiscalName.isEmpty()) {
            CustomToast.make(
                requireContext(),
                getString(R.string.fiscal_name_cant_be_empty),
                isError = true
            )
            return
        }
        if (address?.isEmpty() == false && address?.latitude != null && !GeneralUtils.isLatitudeFormatCorrect(
                address!!.latitude
            )) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Latitude_wrong_format),
                isError = true
            )
            return
        }
        if (address?.isEmpty() == false && address?.longitude != null && !GeneralUtils.isLongitudeFormatCorrect(
                address!!.longitude
            )) {
            CustomToast.make(
                requireContext(),
                getString(R.string.Longitude_wrong_format),
                isError = true
            )
            return
        }

        // Limits apply only with the alvedor integration, for example 120 for the fiscal name and
        // 21 for VAT. The save stops at the first field that is too long.
        if (UserSettings.integrationType.invoke() == IntegrationType.alvedor) {
            // The list order is the order the user meets failures in, and each label matches the
            // title of its row.
            val lengthChecks = arrayListOf(
                FormRowLengthCheck(account.fiscalName, getString(R.string.Fiscal_Name), FormRowsLength.ACCOUNT_FISCAL_NAME),
                FormRowLengthCheck(account.commercialName, getString(R.string.Trade_Name), FormRowsLength.ACCOUNT_TRADE_NAME),
                FormRowLengthCheck(account.vat, getString(R.string.VAT), FormRowsLength.ACCOUNT_NIF),
                FormRowLengthCheck(
                    account.tel1,
                    "${getString(R.string.Phone)} ${
                        UserSettings.customerPhoneMainLabelName.invoke().ifEmpty {
                            getString(R.string.Main)
                        }
                    }",
                    FormRowsLength.ACCOUNT_TELEFON
                ),
                FormRowLengthCheck(
                    account.tel2,
                    "${getString(R.string.Phone)} ${UserSettings.customerPhone2LabelName.invoke()}",
                    FormRowsLength.ACCOUNT_TELEFON
                ),
                FormRowLengthCheck(
                    account.tel3,
                    "${getString(R.string.Phone)} ${UserSettings.customerPhone3LabelName.invoke()}",
                    FormRowsLength.ACCOUNT_TELEFON
                ),
                FormRowLengthCheck(
                    account.email,
                    "${getString(R.string.Email)} ${
                        UserSettings.customerEmailMainLabelName.invoke().ifEmpty {
                            getString(R.string.Main)
                        }
                    }",
                    FormRowsLength.ACCOUNT_EMAIL
                ),
                FormRowLengthCheck(
                    account.email2,
                    "${getString(R.string.Email)} ${UserSettings.customerEmail2LabelName.invoke()}",
                    FormRowsLength.ACCOUNT_EMAIL
                ),
                FormRowLengthCheck(
                    account.email3,
                    "${getString(R.string.Email)} ${UserSettings.customerEmail3LabelName.invoke()}",
                    FormRowsLength.ACCOUNT_EMAIL
                ),
                FormRowLengthCheck(account.fax, getString(R.string.Fax), FormRowsLength.ACCOUNT_TELEFON),
                FormRowLengthCheck(account.address, getString(R.string.Address), FormRowsLength.ADDRESS1),
                FormRowLengthCheck(account.address2, getString(R.string.Address2), FormRowsLength.ADDRESS2),
                FormRowLengthCheck(account.city, getString(R.string.City), FormRowsLength.CITY),
                FormRowLengthCheck(account.zip, getString(R.string.Zip_Code), FormRowsLength.ZIP_CODE)
            )
            for (check in lengthChecks) {
                var isTooLong = false
                // The flag is read right after the call, so only a true result passed during the
                // call stops the save.
                FormRowsLength.isLengthTooLongForAlvedor(requireContext(), check) {
                    if (it) isTooLong = true
                }
                if (isTooLong) {
                    return
                }
            }
        }


        // The guard is set before the change check, so even a save with no changes blocks later
        // save taps.
        if (!performingAction) {
            performingAction = true
            // With nothing changed the dialog just closes: nothing is written, nothing is pushed
            // and the listener is not called.
            if (somethingHasChanged == true) {
                // This loading dialog is dismissed only inside the push callback, on both the
                // success and failure paths.
                val loadingDialog = LoadingDialog(requireContext())
                loadingDialog.startLoadingDialog(true)
                address?.let {
                    // The main address also carries the phones and email, which the rows set on
                    // the account.
                    it.tel1 = account.tel1
                    it.tel2 = account.tel2
                    it.email = account.email
                    account.setMainAddress(it)
                }
                // The returned sync item is what gets pushed below. Only create receives
                // repsGUIDS, so picks in the Assigned users rows affect only new accounts.
                val syncItem = if (inEditMode) {
                    AccountController.update(account)
                } else {
                    AccountController.create(account, repsGUIDS)
                }

                // Runs for every mapped relation after the account exists locally and before the
                // push.
                userRelationsUsers.forEach { (code, repGuid) ->
                    AccountController.kr_assignRepToAccount(account, repGuid, code, false)
                }

                // Both customers and prospects are pushed with SyncItem.prospects. A non-null
                // relatedGUID is taken as success and a null one as failure, and either way the
                // listener is told and both dialogs close.
                SyncOnDemandController.push(syncItem, SyncItem.prospects) { result, relatedGUID ->
                    if (relatedGUID != null) {
                        // This local value shadows the account property; the listener receives
                        // whatever find returns, which may be null.
                        val account = AccountController.find(relatedGUID)
                        if (account != null) {
                            // Only new accounts get the success toast; edits close without one.
                            if (!inEditMode) {
                                CustomToast.make(
                                    requireContext(),
                                    getString(R.string.account_uploaded_successfully),
                                )
                            }
                        }
                        listener?.shouldReload(account)
                        loadingDialog.dismissDialog()
                        dialog?.dismiss()
                    } else {
                        CustomToast.make(
                            requireContext(),
                            getString(R.string.could_not_upload_account),
                            isError = true
                        )
                        listener?.shouldReload(null)
                        loadingDialog.dismissDialog()
                        dialog?.dismiss()
                    }
                }
            } else {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Stores the fix in the account and the working address, marks the form changed and shows both
     * values in their rows.
     */
    override fun updateLatLon(addressPassed: Address?, latitude: Double, longitude: Double) {
        super.updateLatLon(addressPassed, latitude, longitude)
        somethingHasChanged = true
        account.latitude = latitude
        account.longitude = longitude
        // Saving copies the working address back into the account, so it carries the fix too.
        address?.latitude = latitude
        address?.longitude = longitude
        // The text uses Double.toString, so 12.5 shows as "12.5", matching the edit-mode prefill.
        reloadRow(
            latAddressRow,
            FormRowValueObject(latitude, latitude.toString())
        )
        reloadRow(
            lonAddressRow,
            FormRowValueObject(longitude, longitude.toString())
        )
    }

    /**
     * Every call marks the form changed, even a null value or an unchanged one. A null value ends
     * here, so nothing is cleared. stringValue becomes "" for non-String values and booleanValue
     * false for non-Boolean ones; selector branches cast newValue themselves.
     */
    override fun onValueChange(row: FormRow, newValue: Any?, rowPosition: Int, sectionPosition: Int) {
        super.onValueChange(row, newValue, rowPosition, sectionPosition)
        somethingHasChanged = true
        newValue?.let { it ->
            val stringValue = (it as? String) ?: ""
            val booleanValue = (it as? Boolean)?: false
            when(row.tag) {
                Tags.TRADE_NAME.value -> {
                    account.commercialName = stringValue
                }
                Tags.FISCAL_NAME.value -> {
                    account.fiscalName = stringValue
                }
                Tags.VAT.value -> {
                    account.vat = stringValue
                }
                Tags.TEL.value -> {
                    account.tel1 = stringValue
                }
                Tags.TEL2.value -> {
                    account.tel2 = stringValue
                }
                Tags.TEL3.value -> {
                    account.tel3 = stringValue
                }
                Tags.EMAIL.value -> {
                    account.email = stringValue
                }
                Tags.EMAIL2.value -> {
                    account.email2 = stringValue
                }
                Tags.EMAIL3.value -> {
                    account.email3 = stringValue
                }
                Tags.FAX.value -> {
                    account.fax = stringValue
                }
                Tags.DESCRIPTION.value -> {
                    account.description = stringValue
                }
                // Street, city and postcode go to the working address and reach the account only
                // through setMainAddress in saveAccount.
                Tags.ADDRESS1.value -> {
                    address?.address = stringValue
                }
                Tags.ADDRESS2.value -> {
                    address?.address2 = stringValue
                }
                Tags.CITY.value -> {
                    address?.city = stringValue
                }
                Tags.POSTCODE.value -> {
                    address?.zip = stringValue
                }
                Tags.LATITUDE.value -> {
                    // "12.5" becomes 12.5, while text that does not parse, such as "12,5", becomes
                    // null rather than a stale number.
                    address?.latitude = stringValue.toDoubleOrNull()
                }
                Tags.LONGITUDE.value -> {
                    address?.longitude = stringValue.toDoubleOrNull()
                }
                // A new country also clears the region and its code and reloads the region row with no value
                // and that country's regions.
                Tags.COUNTRY.value -> {
                    val country = ((newValue as? FormRowValueObject)?.value as? Country)
                    if (country != null) {
                        address?.country = country.name
                        address?.countryCode = country.code
                        reloadRow(row, newValue as? FormRowValueObject)
                        address?.regionCode = ""
                        address?.region = ""
                        reloadRow(regionRow,
                            null,
                            spinnerArray = ArrayList(MasterController.getRegions(country.code).map {
                                FormRowValueObject(
                                    it,
                                    it.code.separateTextBy(it.name, " | ")
                                )
                            })
                        )
                    }
                }
                // Only a Region value is accepted; anything else leaves the row and address
                // unchanged.
                Tags.REGION.value -> {
                    var region = ((newValue as? FormRowValueObject)?.value as? Region)
                    if (region != null) {
                        address?.region = region.name
                        address?.regionCode = region.code
                        reloadRow(regionRow, newValue as? FormRowValueObject)
                    }
                }
                Tags.LANGUAGE.value -> {
                    // A non-String value stores an empty language code but still reloads the row
                    // with the new value.
                    val code = ((newValue as? FormRowValueObject)?.value as? String)
                    account.language = code ?: ""
                    reloadRow(row, newValue as? FormRowValueObject)
                }
                Tags.DEFAULT_BILLING.value -> {
                    // Any toggle empties the code, whether the switch went on or off.
                    account.addressBillingCode = ""
                }
                Tags.DEFAULT_SHIPPING.value -> {
                    account.addressShippingCode = ""
                }
                Tags.PRICE_LIST.value -> {
                    // Choosing the "No price list" entry, whose value is null, sets the code to
                    // null.
                    account.priceListCode = ((newValue as? FormRowValueObject)?.value as? String)
                    reloadRow(row, newValue as? FormRowValueObject)
                }
                Tags.DISCOUNT.value -> {
                    // Percentage bars pass a bare Double rather than a FormRowValueObject; any
                    // other type stores 0.0.
                    account.discount = (newValue as? Double) ?: 0.0
                }
                Tags.CASHDISCOUNT.value -> {
                    account.cashDiscount = (newValue as? Double) ?: 0.0
                }
                Tags.PAYMENTMETHOD.value -> {
                    account.paymentMethodCode = ((newValue as? FormRowValueObject)?.value as? String)?:""
                    reloadRow(row, newValue as? FormRowValueObject)
                }
                Tags.ACTIVITY.value -> {
                    account.activityCode = ((newValue as? FormRowValueObject)?.value as? String)?:""
                    reloadRow(row, newValue as? FormRowValueObject)
                }
                Tags.CATEGORY.value -> {
                    account.categoryCode = ((newValue as? FormRowValueObject)?.value as? String)?:""
                    reloadRow(row, newValue as? FormRowValueObject)
                }
                Tags.ZONE.value -> {
                    account.zone = ((newValue as? FormRowValueObject)?.value as? String)?:""
                    reloadRow(row, newValue as? FormRowValueObject)
                }
                Tags.MANAGEMENT_ACCOUNT.value -> {
                    (newValue as? FormRowValueObject)?.value?.let { (it as? Account) }?.let {
                        account.managementAccountCode = it.code
                        account.managementAccountGUID = it.GUID
                        reloadRow(row, newValue as? FormRowValueObject)
                    }
                }
                Tags.BILLING_ACCOUNT.value -> {
                    (newValue as? FormRowValueObject)?.value?.let { (it as? Account) }?.let {
                        account.billingAccountCode = it.code
                        account.billingAccountGUID = it.GUID
                        reloadRow(row, newValue as? FormRowValueObject)
                    }
                }
                Tags.IBAN.value -> {
                    account.iban = stringValue
                }
                Tags.SWIFT.value -> {
                    account.swift = stringValue
                }
                Tags.IS_RQ.value -> {
                    account.hasEqualizationTax = if(booleanValue) 1 else 0
                }
                Tags.VAT_EXEMPTION.value -> {
                    account.isTaxExclude = if(booleanValue) 1 else 0
                }
                Tags.APLICAR_KR_TASA1.value -> {
                    account.aplicarKrTasa1 = if(booleanValue) 1 else 0
                }
                Tags.APLICAR_KR_TASA2.value -> {
                    account.aplicarKrTasa2 = if(booleanValue) 1 else 0
                }
                Tags.TWITTER.value,
                Tags.INSTAGRAM.value,
                Tags.FACEBOOK.value,
                Tags.SKYPE.value,
                Tags.LINKEDIN.value,
                Tags.WEB.value -> {
                    // Maps the row tag to its social type, with WEB as the fallback, then updates
                    // the first contact of that type or appends a new one. Clearing the text keeps
                    // the contact with an empty value.
                    val tag =  when(row.tag){
                        Tags.TWITTER.value -> SocialType.Twitter.value
                        Tags.INSTAGRAM.value -> SocialType.Instagram.value
                        Tags.FACEBOOK.value -> SocialType.Facebook.value
                        Tags.SKYPE.value -> SocialType.Skype.value
                        Tags.LINKEDIN.value -> SocialType.Linkedin.value
                        else -> SocialType.Website.value
                    }
                    val contact = account.socialInfo.find { it.type == tag }
                    if (contact != null) {
                        contact.value = stringValue
                    } else {
                        account.socialInfo.add(
                            ContactItem(stringValue, tag)
                        )
                    }
                }
                Tags.socialSwitch.value -> {
                    // Focus is cleared before the list changes shape, here and in the other
                    // branches that add or remove sections or rows.
                    clearFocus()
                    if (booleanValue) {
                        // Inserts the section just after the switch's own section, at
                        // sectionPosition + 1.
                        addSection(socialInfoSection, sectionPosition + 1)
                    } else {
                        removeSection(socialInfoSection)
                    }
                }
                Tags.ALLOW_MARKETING.value ->{
                    account.allowMarketing = if(booleanValue) 1 else 0
                }
                Tags.TRADE_INFO.value -> {
                    clearFocus()
                    if (booleanValue) {
                        addSection(commercialInfoSection, sectionPosition + 1)
                    } else {
                        removeSection(commercialInfoSection)
                    }
                }
                Tags.REPS_LINK.value -> {
                    // A rep already in repsGUIDS is refused with a toast and the row keeps its
                    // value. Otherwise the row's previous rep is removed first, so with rows
                    // holding A and B, picking C for A's row leaves B and C.
                    val selectedRep = (newValue as? FormRowValueObject)?.value as? Rep
                    if (selectedRep != null) {
                        if (!repsGUIDS.contains(selectedRep.GUID)) {
                            ((row.rowValue?.value as? Rep))?.let {
                                repsGUIDS.remove(it.GUID)
                            }
                            repsGUIDS.add(selectedRep.GUID)
                            reloadRow(row, newValue as? FormRowValueObject, rowPosition = rowPosition, sectionPosition = sectionPosition)
                        } else {
                            CustomToast.make(
                                requireContext(),
                                getString(R.string.Already_existing_user)
                            )
                        }
                    }
                }
                Tags.ISDISTRIBUTOR.value -> {
                    clearFocus()
                    // Turning it on hides the distributor selector, and turning it off puts that
                    // row back right after the switch.
                    account.isDistributor = if (booleanValue) 1 else 0
                    if (booleanValue) {
                        removeRow(distributorsRow)
                    } else {
                        addRow(distributorsRow, sectionPosition, rowPosition + 1)
                    }
                }
                Tags.DISTRIBUTOR.value -> {
                    (newValue as? FormRowValueObject)?.value?.let { (it as? Account) }?.let {
                        // Only the code is copied, and the row reloads through the stored
                        // reference rather than the row passed in.
                        account.distributorCode = it.code
                        reloadRow(distributorsRow, newValue as? FormRowValueObject)
                    }
                }
                else -> {
                    // Relation rows use relation codes as tags, so an unmatched tag is looked up
                    // here and a Rep pick is recorded for that relation.
                    userRelations.forEach {ur ->
                        if (row.tag == ur.code) {
                            (newValue as? FormRowValueObject)?.value?.let { (it as? Rep) }?.let {
                                userRelationsUsers[ur.code] = it.GUID
                                reloadRow(row, newValue as? FormRowValueObject)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Focus is cleared before any picker opens. Selector rows with option lists use the generic
     * dialog, and account and user rows open helpers with this form as listener.
     */
    override fun onClickListener(row: FormRow, rowPosition:Int, sectionPosition: Int) {
        super.onClickListener(row, rowPosition, sectionPosition)
        clearFocus()
        when (row.tag) {
            Tags.ACTIVITY.value,
            Tags.CATEGORY.value,
            Tags.PRICE_LIST.value,
            Tags.ZONE.value,
            Tags.COUNTRY.value,
            Tags.REGION.value,
            Tags.LANGUAGE.value,
            Tags.PAYMENTMETHOD.value -> {
                openCustomSelectorDialog(row.title, row, null, rowPosition, sectionPosition)
            }
            Tags.MANAGEMENT_ACCOUNT.value -> {
                FormAccountHelper(null, title = row.title, row = row,rowPosition = rowPosition,sectionPosition = sectionPosition, listener = this).show(
                    parentFragmentManager.beginTransaction(),
                    "FormAccountHelper"
                )
            }
            Tags.BILLING_ACCOUNT.value -> {
                FormAccountHelper(null, title = row.title, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, listener = this).show(
                    parentFragmentManager.beginTransaction(),
                    "FormAccountHelper"
                )
            }
            // With alvedor as the integration only prospects are listed; otherwise customers and
            // prospects both are.
            Tags.DISTRIBUTOR.value -> {
                // Customers are offered as distributors only when the integration is not alvedor.
                // Prospects are always offered.
                FormAccountHelper(title = row.title, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, shouldShowCustomers = UserSettings.integrationType.invoke() != IntegrationType.alvedor, shouldShowProspects = true, listener = this).show(
                    parentFragmentManager.beginTransaction(),
                    "FormAccountHelper"
                )
            }
            Tags.REPS_LINK.value -> {
                FormUserHelper(row.title, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, reps = reps, listener = this).show(
                    parentFragmentManager.beginTransaction(),
                    FormUserHelper.TAG
                )
            }
            Tags.CURRENT_LOCATION.value -> {
                // The fix comes back through updateLatLon.
                getLocation(address)
            }
            else -> {
                userRelations.forEach {ur ->
                    if (row.tag == ur.code) {
                        // With onlyReps 1 the list keeps reps with isRep 1, and only under the
                        // alvedor integration; otherwise that list is empty. Any other onlyReps
                        // value shows all reps.
                        FormUserHelper(row.title, row = row, rowPosition = rowPosition, sectionPosition = sectionPosition, reps = when(ur.onlyReps){
                            1 -> ArrayList(reps.filter { it.isRep == 1 && UserSettings.integrationType.invoke() == IntegrationType.alvedor })
                            else -> reps
                        }, listener = this).show(
                            parentFragmentManager.beginTransaction(),
                            FormUserHelper.TAG
                        )
                    }
                }
            }
        }
    }

    /**
     * Appends a fresh user row at the end of the section that already holds REPS_LINK rows. That
     * section must exist: with none, index is -1 and adapter.data[-1] throws.
     */
    override fun onRightBottomButtonClickListener(section: FormSection, sectionPosition: Int) {
        super.onRightBottomButtonClickListener(section, sectionPosition)
        clearFocus()
        val rowToAdd = FormRow(
            Tags.REPS_LINK.value,
            FormRowTypes.multiRow,
            getString(R.string.User)
        )
        // Section that already holds the user rows
        val index = adapter.data.indexOfFirst {
            it.rows.any {
                it.tag == rowToAdd.tag
            }
        }
        // The row count of that section is the insert position, so the new row goes last.
        addRow(
            rowToAdd,
            index,
            adapter.data[index].adapter.data.size,
            false
        )
    }

    /**
     * Removes the row's rep from repsGUIDS before the row changes. Row 0 is cleared instead of
     * removed, which keeps at least one REPS_LINK row in the section.
     */
    override fun onRemoveMultiRowClick(row: FormRow, rowPosition: Int, sectionPosition: Int) {
        super.onRemoveMultiRowClick(row, rowPosition, sectionPosition)
        clearFocus()
        row.rowValue?.value?.let { (it as? Rep) }?.let {
            if (repsGUIDS.contains(it.GUID)) {
                repsGUIDS.remove(it.GUID)
            }
        }
        if (rowPosition == 0) {
            reloadRow(row, null, rowPosition = rowPosition, sectionPosition = sectionPosition)
        } else {
            removeRow(row, rowPosition, sectionPosition)
        }
    }

    /**
     * True only under the alvedor integration, when the first rep with isRep 1 is the logged-in
     * user. If no rep has isRep 1 and no company is logged in, both sides are null and this
     * returns true.
     */
    private fun isLoggedUserKrRep(): Boolean {
        val loggedInUserGUID = LoginController.sharedInstance().getLoggedInCompany()?.companyUserGUID
        if((UserSettings.integrationType.invoke() == IntegrationType.alvedor)) {
            // Only the first rep with isRep 1 is compared, so a logged-in user who is a later such
            // rep gives false.
            var findRep = reps.find { it.isRep == 1 }
            return findRep?.GUID == loggedInUserGUID
        }
        return false
    }

    /**
     * Only the relation selectors for new accounts use this result, to enable or disable them. Any
     * one of the three assign permissions for the account type is enough, and types other than
     * customer or prospect get false.
     */
    private fun canAssign(): Boolean{
        when(accountType){
            AccountType.customer -> {
                return (LoginController.sharedInstance()
                        .hasPermissions(Permission.customer_Assign)
                        || LoginController.sharedInstance()
                        .hasPermissions(Permission.customer_Assign_Peer)
                        || LoginController.sharedInstance()
                        .hasPermissions(Permission.customer_Assign_Subordinate))
            }
            AccountType.prospect -> {
                return (LoginController.sharedInstance()
                    .hasPermissions(Permission.prospect_Assign)
                        || LoginController.sharedInstance()
                    .hasPermissions(Permission.prospect_Assign_Peer)
                        || LoginController.sharedInstance()
                    .hasPermissions(Permission.prospect_Assign_Subordinate))
            }
            else -> return false
        }
    }

    /**
     * Only the back button reaches this method; with no changes it closes at once, otherwise
     * Discard closes the form and Keep editing leaves it open.
     */
    private fun shouldDismiss() {
        if (!somethingHasChanged) {
            dialog?.dismiss()
        } else {
            val alertDialog = CustomAlertDialog(requireContext())
            alertDialog.setTitle(getString(R.string.Hey))
            alertDialog.setMessage(getString(R.string.discard_your_changes_and_quit_editing))
            alertDialog.cancelButton(
                getString(R.string.Keep_editing)
            ) {
            }
            alertDialog.negativeButton(getString(R.string.Discard)) {
                dialog?.dismiss()
            }
            alertDialog.show()
        }
    }

    /**
     * Checks every field on its own, so each field at or over its limit shows its own alert and
     * calls isTooLong again; one call can alert several times. The limit is inclusive, so a
     * 21-character VAT already fails against 21.
     */
    private fun checkStringsLengthForAlvedor(isTooLong: () -> Unit){
        if(account.fiscalName.length >= 120) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    getString(R.string.Fiscal_Name),
                    "120"
                )
            )
            isTooLong.invoke()
        }
        if(account.commercialName.length >= 120) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    getString(R.string.Trade_Name),
                    "120"
                )
            )
            isTooLong.invoke()
        }
        if(account.vat.length >= 21) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    getString(R.string.VAT),
                    "21"
                )
            )
            isTooLong.invoke()
        }
        // Phone and email labels are lowercased inside the message, while the other field names
        // keep their case.
        if(account.tel1.length >= 30) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    "${getString(R.string.Phone)} ${
                        (UserSettings.customerPhoneMainLabelName.invoke().ifEmpty {
                            getString(R.string.Main)
                        })
                    }".lowercase(),
                    "30"
                )
            )
            isTooLong.invoke()
        }
        if(account.tel2.length >= 30) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    "${getString(R.string.Phone)} ${
                        (UserSettings.customerPhone2LabelName.invoke())
                    }".lowercase(),
                    "30"
                )
            )
            isTooLong.invoke()
        }
        if(account.tel3.length >= 30) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    "${getString(R.string.Phone)} ${
                        (UserSettings.customerPhone3LabelName.invoke())
                    }".lowercase(),
                    "30"
                )
            )
            isTooLong.invoke()
        }
        if(account.email.length >= 50) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    "${getString(R.string.Email)} ${
                        (UserSettings.customerEmailMainLabelName.invoke().ifEmpty {
                            getString(R.string.Main)
                        })
                    }".lowercase(),
                    "50"
                )
            )
            isTooLong.invoke()
        }
        if(account.email2.length >= 50) {

            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    "${getString(R.string.Email)} ${
                        (UserSettings.customerPhone2LabelName.invoke())
                    }".lowercase(),
                    "50"
                )
            )
            isTooLong.invoke()
        }
        if(account.email3.length >= 50) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    "${getString(R.string.Email)} ${
                        (UserSettings.customerEmail3LabelName.invoke())
                    }".lowercase(),
                    "50"
                )
            )
            isTooLong.invoke()
        }
        if(account.fax.length >= 30) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    getString(R.string.Fax),
                    "30"
                )
            )
            isTooLong.invoke()
        }
        if(account.address.length >= 40) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    getString(R.string.Street_Address),
                    "40"
                )
            )
            isTooLong.invoke()
        }
        // This label is the street address name followed by " 2", not the Address2 string used for
        // its form row.
        if(account.address2.length >= 40) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    "${getString(R.string.Street_Address)} 2",
                    "40"
                )
            )
            isTooLong.invoke()
        }
        if(account.city.length >= 40) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    getString(R.string.City),
                    "40"
                )
            )
            isTooLong.invoke()
        }
        if(account.zip.length >= 20) {
            GeneralUtils.showAlertDialog(
                requireContext(), getString(R.string.Oops), String.format(
                    getString(R.string.The_field_xxx_is_too_long),
                    getString(R.string.Zip_Code),
                    "20"
                )
            )
            isTooLong.invoke()
        }
    }
}
