/*
 * Collects the string keys used with SharedPreferences, grouped under the existing section
 * comments. FILE_NAME gives the preference file name, and every other constant names one stored
 * entry. Because each is a const val, callers inline the string, so changing a value makes data
 * saved under the old key unreachable.
 */
package net.alvedor.repcamp.utils

/**
 * Holds no instance state, and the keys are reached only through the companion object, for example
 * SharedPreferencesNames.USER_GUID.
 */
class SharedPreferencesNames {
    companion object {
        // File Name
        const val FILE_NAME = "SharedPreferences"
        // Users
        const val DEMO_USER_ONE_EMAIL = "demo_user_one_email"
        const val DEMO_USER_ONE_NAME = "demo_user_one_name"
        const val DEMO_USER_TWO_EMAIL = "demo_user_two_email"
        const val DEMO_USER_TWO_NAME = "demo_user_two_name"
        const val DEMO_USER_THREE_EMAIL = "demo_user_three_email"
        const val DEMO_USER_THREE_NAME = "demo_user_three_name"
        const val DEMO_USER_FOUR_EMAIL = "demo_user_four_email"
        const val DEMO_USER_FOUR_NAME = "demo_user_four_name"
        const val DEMO_USER_MASTER_PWD = "demo_user_master_pwd"
        const val COMPANY_USER = "company_user"
        const val PWD_TRY_IT = "pwd_try_it"
        const val USER_TRY_IT = "user_try_it"
        const val USER_GUID = "user_guid"
        /**
         * The constant's name and the stored key put their words in a different order, and
         * persisted data lives under "last_company_guid_signed_in".
         */
        const val LAST_COMPANY_SIGNED_IN_GUID = "last_company_guid_signed_in"
        const val SHOULD_SIGN_IN_EMAIL = "should_signin_email"


        // Contract
        const val CONTRACT_KEY = "contract_key"
        // RepCamp Endpoints
        const val ENDPOINT_WEB = "endpoint-web"
        /**
         * The endpoint and OTC keys use hyphens, unlike the underscore style elsewhere, so lookups
         * must use these constants rather than retyped strings.
         */
        const val ENDPOINT_API = "endpoint-api"
        const val OTC_GUID =  "otc-guid"
        // Preferences
        const val SERVER = "server"
        const val TIMEOUT = "timeout"
        const val WEB_SERVICES ="web_services"
        const val REST_USERNAME = "rest_username"
        const val REST_PASSWORD = "rest_password"
        const val TEST_USERNAME = "test_username"
        const val TEST_PASSWORD = "test_password"
        /**
         * PAGE_LIMIT ("page_limit") and PAGELIMIT ("pageLimit") are two separate keys, so a value
         * written under one is not seen when reading the other.
         */
        const val PAGE_LIMIT = "page_limit"
        const val SIGNUP_COMPLETE = "signup_complete"
        const val SIGNUP_FROM_STEPTHROUGH = "signup_from_stepthrough"
        const val MY_FIRST_TIME = "my_first_time"
        const val PROVISIONAL_SYNC_DATETIME = "provisional_sync_datetime"
        const val DATE_SYNC = "date_sync"
        const val DEVICE_ID = "device_id"
        const val CPANEL_URL = "cpanel_url"
        const val CPANEL_USERNAME = "cpanel_username"
        const val CPANEL_PASSWORD = "cpanel_password"
        const val SELLER_ID = "seller_id"
        const val PAGELIMIT = "pageLimit"
        const val URL_TERMS_AND_CONDITIONS = "url_terms_and_conditions"
        const val URL_ALVEDOR_WEBPAGE = "url_alvedor_webpage"
        const val URL_RESET_PWD = "url_reset_pwd"
        const val URL_TWITTER = "url_twitter"
        const val URL_TWITTER_NAME = "url_twitter_name"

        const val EMAIL_ALVEDOR_SUPPORT = "email_alvedor_support"
        const val EMAIL_REPCAMP_SUPPORT = "email_repcamp_support"
        const val EMAIL_REPCAMP_CONTACT = "email_repcamp_contact"


        /**
         * The stored key is spelled "default_distance_unit", whatever the constant's spelling.
         */
        const val DEFAULT_DISCTANCE_UNIT = "default_distance_unit"
        const val AUTO_UPDATE_INTERVAL_IN_SECONDS = "auto_update_interval_in_seconds"
        const val SYNC_ALL_MEDIA = "sync_all_media"
        const val MINIMUM_DEVICE_FREE_SPACE = "minimum_device_free_space"
        const val DOWNLOAD_SIZE_OVER_WWAN_IN_BYTES = "download_size_over_wwan_in_bytes"
        const val DARK_MODE = "dark_mode"
        const val MAPS_DEFAULT_APP = "maps_default_app"
    }
}
