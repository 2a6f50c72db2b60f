/*
 * Enum of setting identifiers, each bound to a fixed string. The entries are grouped by comments
 * covering sync, contacts, theme, dashboard, maps, scanner, one-time customer and search
 * spotlights. Because toString returns that string, using an entry in a string template yields the
 * string itself rather than the enum name.
 */
package net.alvedor.repcamp.domain.company

/**
 * stringValue is independent of the entry name. Renaming an entry keeps its string, but editing
 * the string changes what the entry prints.
 */
enum class LOCAL_SETTINGS(val stringValue: String) {
    INFO("Info"),
    USERNAME("username"),
    USER_EMAIL("user_email"),
    /**
     * Example: ERP_ID.toString() gives "Rep ID", spaces included, not "ERP_ID".
     */
    ERP_ID("Rep ID"),
    REP_CODE("Rep Code"),
    REP_ALIAS("Rep Alias"),
    ENDPOINT_WEB("endpoint-web"),
    ENDPOINT_API("endpoint-api"),
    SHOULD_REMEMBER_LOGIN("remember_login"),
    LAST_SYNC("last_sync"),
    ENABLE_SYNC_ALL_MEDIA("enable_sync_all_media"),
    ENABLE_BCKG_SYNCH("enable_bckg_synch"),
    ENABLE_BCKG_SYNCH_IMG("enable_bckg_synch_img"),
    ENABLE_BCKG_SYNCH_CELL("enable_bckg_synch_cell"),
    MAIN_CALENDAR("Settings_Main_Calendar"),
    NUM_DAYS_CALENDAR("Settings_Calendar_Days_Shown"),
    CLOSE_DETAIL("Settings_Catalog_Detail"),
    REPORT_LOG("Report_Log"),
    REPORTAR_DB("Report_DB"),
    EXPORT_DRAFTS("Export_Drafts"),
    RESET_PASSWORD("Reset_Password"),

    APP_BUNDLE("App_Bundle"),
    APP_VERSION("App_Version"),
    APP_BUILD_VERSION("App_Build_Version"),
    DB_VERSION("DB_Version"),
    DB_SV_VERSION("DB_SV_Version"),
    URL_VERSION_UPDATE("Url_Version_Update"),
    WEB_PAGE("Web_Page"),
    EMAIL_SUPPORT("support_email"),
    HELP("Help"),
    LEGAL_PRIVACY("Legal_Privacy"),

    FEEDBACK("Feedback"),

    // Sync Force
    FORCE_COMPLETE_SYNC("force_complete_sync"),
    FORCE_COMPLETE_IMAGE_SYNC("force_complete_image_sync"),

    // TECH
    TECHNICIAN_IMAGE("Techinician_Image"),

    // Contact Settings: Sort & Display
    CONTACTS_SORT_ORDER("contacts_sort_order"),
    CONTACTS_DISPLAY_ORDER("contacts_display_order"),

    // Set Touch Visalizer Show / Hide
    TOUCH_VISUALIZER("touch_visualizer"),

    // App theme
    APP_THEME("app_theme"),

    // Dashboard
    DASHBOARD_SELECTION("dashboard_select"),

    // Maps
    MAPS_DEFAULT_APP("maps_default_app"),

    // Settings
    BAR_CODE_SCANNER_TYPE("bar_code_scanner_type"),

    // OTC
    ONE_TIME_CUSTOMER_GUID("otc_guid"),

    // Spotlights - Search
    SPOTLIGHT_LEADS("spotlight_leads"),
    SPOTLIGHT_PROSPECTS("sporlight_prospects"),
    SPOTLIGHT_CUSTOMERS("sporlight_customers"),
    SPOTLIGHT_CONTACTS("sporlight_contacts"),
    SPOTLIGHT_PRODUCTS("sporlight_products"),
    /**
     * The semicolon ends the entry list, which Kotlin requires before class members such as the
     * toString override below.
     */
    SPOTLIGHT_OPPORTUNITIES("sporlight_opportunities");

    /**
     * name still returns the entry identifier, while this returns stringValue.
     */
    override fun toString(): String {
        return stringValue
    }
}
