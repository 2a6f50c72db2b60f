/*
 * Builds the detail screen for a single settings entry as a form: a toolbar on top, then rows for
 * account info, synchronization, support actions or app details, depending on the entry's type.
 * The fragment's lifecycle calls setupForm, which sends each type to one builder. Every builder
 * follows the same order: assign a new FormManager to form, create sections, add rows, register
 * each section with addFormSection, and finally call createForm. Rows read their values from
 * LoginController's logged-in user and company, SettingsController, UserSettings and the database
 * classes at build time, so the values are a snapshot taken when the form is built.
 */
package net.alvedor.repcamp.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController
import net.alvedor.repcamp.db.CompanyDB
import net.alvedor.repcamp.db.SupervisDB
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.LOCAL_SETTINGS
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.ui.formBuilder.FormBuilder
import net.alvedor.repcamp.ui.formBuilder.FormManager
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRow
import net.alvedor.repcamp.ui.formBuilder.adapters.FormRowValueObject
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes.button
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes.plainText
import net.alvedor.repcamp.ui.formBuilder.view.adapter.FormRowTypes.switch

/**
 * Most rows are disabled plainText rows for display only; the switches and buttons are told apart
 * by their LOCAL_SETTINGS tag strings. listener may be null, and then the back arrow does nothing.
 */
class SettingsDetailFrg(val setting: SettingItem, val listener: SettingsDetailInterface?) : FormBuilder() {


    interface SettingsDetailInterface {
        fun goBack()
    }

    //Lifecyle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base class sets up the view first; setToolbar depends on binding being ready.
        super.onViewCreated(view, savedInstanceState)

        setToolbar()
    }

    /**
     * The is_phone resource boolean decides the back navigation: phone layouts get the left_icon
     * arrow and a click handler that calls goBack, while other layouts get no icon and no handler.
     */
    private fun setToolbar() {
        binding.toolbar.title = setting.title
        binding.toolbar.navigationIcon = if (resources.getBoolean(R.bool.is_phone)) ContextCompat.getDrawable(
            requireContext(), R.drawable.left_icon) else null

        if (resources.getBoolean(R.bool.is_phone)) {
            binding.toolbar.setNavigationOnClickListener {
                listener?.goBack()
            }
        }

    }

    /**
     * super.setupForm() runs before the type switch, so the per-type builders work on whatever
     * state the base class has prepared.
     */
    override fun setupForm() {
        super.setupForm()
        // Any SettingType other than these four adds no rows here and never calls createForm.
        when (setting.type) {
            SettingType.MainInfo -> setMainInfoSettings()
            SettingType.Synchro -> setSynchroSettings()
            SettingType.Support -> setSupportSettings()
            SettingType.About -> setAboutSettings()
            else -> {}
        }
    }

    /**
     * Produces one section. In order: company, name, an optional alias, email, an optional ERP ID,
     * rep code and the stay-signed-in switch.
     */
    private fun setMainInfoSettings() {
        form = FormManager()

        var section = form.formSection(
            isTitleHidden = false
        )

        // A missing company or user shows an empty string rather than hiding the row.
        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.INFO.stringValue,
            type = plainText,
            title = getString(R.string.Company),
            rowValue = FormRowValueObject(null, LoginController.sharedInstance().loggedInCompany?.name ?: ""),
            isEnabled = false
        ))

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.USERNAME.stringValue,
            type = plainText,
            title = getString(R.string.Name),
            rowValue = FormRowValueObject(null, LoginController.sharedInstance().loggedInUser?.getName() ?: ""),
            isEnabled = false
        ))

        // The alias row is added only when a company is logged in and its repAlias is non-empty,
        // so the row count varies from 5 to 7.
        LoginController.sharedInstance().loggedInCompany?.let {
            if (it.repAlias.length > 0) {
                section.addRow(FormRow(
                    tag = LOCAL_SETTINGS.REP_ALIAS.stringValue,
                    type = plainText,
                    title = getString(R.string.Alias),
                    rowValue = FormRowValueObject(null, it.repAlias),
                    isEnabled = false
                ))
            }
        }

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.USER_EMAIL.stringValue,
            type = plainText,
            title = getString(R.string.Email),
            rowValue = FormRowValueObject(null, LoginController.sharedInstance().loggedInUser?.email ?: ""),
            isEnabled = false
        ))


        LoginController.sharedInstance().loggedInCompany?.let {
            if (it.repCode.length > 0) {
                section.addRow(FormRow(
                    tag = LOCAL_SETTINGS.ERP_ID.stringValue,
                    type = plainText,
                    title = getString(R.string.ERP_ID),
                    rowValue = FormRowValueObject(null, it.repCode),
                    isEnabled = false
                ))
            }
        }

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.REP_CODE.stringValue,
            type = plainText,
            title = getString(R.string.REP_CODE),
            rowValue = FormRowValueObject(null, LoginController.sharedInstance().loggedInCompany?.repCode ?: ""),
            isEnabled = false
        ))

        // This needs a logged-in user: the !! throws if loggedInUser is null. The switch is on
        // only when the stored answer equals RememberPwd.yes, so every other value shows it as
        // off.
        var shouldRemember: Boolean = SettingsController.shouldRememberPwd(LoginController.sharedInstance().loggedInUser!!.userGUID) == RememberPwd.yes

        // The switch value is the Boolean computed above; the text part of the value object stays
        // empty.
        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.SHOULD_REMEMBER_LOGIN.stringValue,
            type = switch,
            title = getString(R.string.Stay_signed_in),
            rowValue = FormRowValueObject(shouldRemember, "")
        ))

        form.addFormSection(section)

        createForm()

    }

    /**
     * Produces two sections. The first holds the read-only last-sync date and the media switch;
     * the second holds the two full-sync buttons.
     */
    private fun setSynchroSettings() {
        form = FormManager()

        var section = form.formSection(
            isTitleHidden = false
        )


        // The date is formatted in humanReadableComplete on the local time zone. If there is no
        // company, or it has no serverDateLastSync, the row shows an empty string.
        section.addRow(
            FormRow(
            tag = LOCAL_SETTINGS.LAST_SYNC.stringValue,
            type = plainText,
            title = getString(R.string.Last_date_sync),
            rowValue = FormRowValueObject(null, LoginController.sharedInstance().loggedInCompany?.serverDateLastSync?.let { date -> date.dateToString(DateFormat.humanReadableComplete.format, TimeZoneType.local) }
                ?: ""),
            isEnabled = false
        ))

        // Requires a logged-in company (!!). The stored parameter string is parsed as an Int. For
        // example, a stored "1" gives 1, and a missing parameter or a null value gives 0. A
        // non-numeric string would make parseInt throw a NumberFormatException. Unlike the Boolean
        // used for the stay-signed-in switch, this switch receives an Int.
        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.ENABLE_SYNC_ALL_MEDIA.stringValue,
            type = switch,
            title = getString(R.string.Sync_all_media),
            rowValue = FormRowValueObject(SettingsController.findParameter(LoginController.sharedInstance().loggedInCompany!!.companyUserGUID, LOCAL_SETTINGS.ENABLE_SYNC_ALL_MEDIA.stringValue)?.value?.let { Integer.parseInt(it) } ?: 0, ""),
            footerInfo = getString(R.string.Sync_all_media_description)
        ))

        form.addFormSection(section)


        //Buttons
        section = form.formSection(
            title = "",
            isTitleHidden = false
        )

        // Both buttons use colorPrimary; the action behind each is identified only by its tag.
        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.FORCE_COMPLETE_SYNC.stringValue,
            type = button,
            title = getString(R.string.Force_A_Full_Synchronization),
            buttonColor = R.color.colorPrimary
        ))
        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.FORCE_COMPLETE_IMAGE_SYNC.stringValue,
            type = button,
            title = getString(R.string.Force_A_Full_Image_Synchronization),
            buttonColor = R.color.colorPrimary
        ))

        form.addFormSection(section)

        createForm()
    }

    /**
     * A single section of action buttons whose row count depends on the integration type.
     */
    private fun setSupportSettings() {
        form = FormManager()

        //Buttons
        var section = form.formSection(
            title = "",
            isTitleHidden = false
        )

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.EMAIL_SUPPORT.stringValue,
            type = button,
            title = getString(R.string.Contact_Team),
            buttonColor = R.color.colorPrimary
        ))

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.REPORT_LOG.stringValue,
            type = button,
            title = getString(R.string.Send_Log),
            buttonColor = R.color.colorPrimary
        ))

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.REPORTAR_DB.stringValue,
            type = button,
            title = getString(R.string.Send_DataBase),
            buttonColor = R.color.colorPrimary
        ))

        // The Export drafts button is offered only for the alvedor integration type.
        if (UserSettings.integrationType() == IntegrationType.alvedor) {
            section.addRow(FormRow(
                tag = LOCAL_SETTINGS.EXPORT_DRAFTS.stringValue,
                type = button,
                title = getString(R.string.Export_drafts),
                buttonColor = R.color.colorPrimary
            ))
        }

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.RESET_PASSWORD.stringValue,
            type = button,
            title = getString(R.string.Reset_Password),
            buttonColor = R.color.colorPrimary
        ))

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.LEGAL_PRIVACY.stringValue,
            type = button,
            title = getString(R.string.Legal_And_Privacy),
            buttonColor = R.color.colorPrimary
        ))

        //Feedback
        val prefs: SharedPreferences = requireContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)

        // The button title comes from the stored "url_twitter_name" value and falls back to the
        // twitter string resource when that key is absent.
        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.FEEDBACK.stringValue,
            type = button,
            title = prefs.getString("url_twitter_name", null) ?: getString(R.string.twitter),
            buttonColor = R.color.colorPrimary
        ))

        form.addFormSection(section)

        createForm()
    }

    /**
     * One section of read-only app and environment details.
     */
    private fun setAboutSettings() {
        form = FormManager()

        var section = form.formSection(
            isTitleHidden = false
        )

        // The Web and API titles are literal text, not string resources. Each row shows an empty
        // string when there is no user or targetEndpoint.
        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.ENDPOINT_WEB.stringValue,
            type = plainText,
            title = "Web",
            rowValue = FormRowValueObject(null, LoginController.sharedInstance().loggedInUser?.targetEndpoint?.web ?: ""),
            isEnabled = false
        ))

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.ENDPOINT_API.stringValue,
            type = plainText,
            title = "API",
            rowValue = FormRowValueObject(null, LoginController.sharedInstance().loggedInUser?.targetEndpoint?.api ?: ""),
            isEnabled = false
        ))

        // The version and build values are string literals in this code, not values read at
        // runtime.
        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.APP_VERSION.stringValue,
            type = plainText,
            title = getString(R.string.App_Version),
            rowValue = FormRowValueObject(null, "2.2"),
            isEnabled = false
        ))

        section.addRow(FormRow(
            tag = LOCAL_SETTINGS.APP_BUILD_VERSION.stringValue,
            type = plainText,
            title = getString(R.string.Build_Version),
            rowValue = FormRowValueObject(null, "1684478534"),
            isEnabled = false
        ))

        // Database version rows are shown only for the alvedor integration type, one for CompanyDB
        // and one for SupervisDB.
        if (UserSettings.integrationType() == IntegrationType.alvedor) {
            // Both database rows use the same DataBase_Version title; only their tags and values
            // tell them apart. Each version is converted to text with toString.
            section.addRow(FormRow(
                tag = LOCAL_SETTINGS.DB_VERSION.stringValue,
                type = plainText,
                title = getString(R.string.DataBase_Version),
                rowValue = FormRowValueObject(null, CompanyDB.DATA_BASE_VERSION.toString()),
                isEnabled = false
            ))

            section.addRow(FormRow(
                tag = LOCAL_SETTINGS.DB_SV_VERSION.stringValue,
                type = plainText,
                title = getString(R.string.DataBase_Version),
                rowValue = FormRowValueObject(null, SupervisDB.DATA_BASE_VERSION.toString()),
                isEnabled = false
            ))
        }

        // The section is registered before createForm, so all its rows are in place when the form
        // is built.
        form.addFormSection(section)

        createForm()
    }

}
