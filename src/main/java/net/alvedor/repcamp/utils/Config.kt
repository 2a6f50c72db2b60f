package net.alvedor.repcamp.utils

import android.content.Context

/**
 * Seeds the "SharedPreferences" file with the app's fixed settings that the login, demo and
 * sign-up screens read and nothing else writes. Runs at every start from AppDelegate.onCreate;
 * an entry already stored (for example a cpanel_url put there for a local server) is kept.
 */
object Config {

    /**
     * cpanel_url is where on-premise sign-in asks which endpoints serve an e-mail; it points at a
     * server on this machine. The demo users sign in to the cloud endpoint with the master password.
     */
    private val defaults = mapOf(
        SharedPreferencesNames.CPANEL_URL to "http://localhost:8080/",
        SharedPreferencesNames.DEMO_USER_ONE_NAME to "Demo One",
        SharedPreferencesNames.DEMO_USER_ONE_EMAIL to "demo1@sampleservice.example",
        SharedPreferencesNames.DEMO_USER_TWO_NAME to "Demo Two",
        SharedPreferencesNames.DEMO_USER_TWO_EMAIL to "demo2@sampleservice.example",
        SharedPreferencesNames.DEMO_USER_THREE_NAME to "Demo Three",
        SharedPreferencesNames.DEMO_USER_THREE_EMAIL to "demo3@sampleservice.example",
        SharedPreferencesNames.DEMO_USER_FOUR_NAME to "Demo Four",
        SharedPreferencesNames.DEMO_USER_FOUR_EMAIL to "demo4@sampleservice.example",
        SharedPreferencesNames.DEMO_USER_MASTER_PWD to "Demo1234!",
        SharedPreferencesNames.URL_TERMS_AND_CONDITIONS to "https://www.provider-two.example/terms?view=app",
        SharedPreferencesNames.EMAIL_REPCAMP_SUPPORT to "support@provider-two.example"
    )

    fun initiate(context: Context) {
        val sp = context.getSharedPreferences(SharedPreferencesNames.FILE_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        defaults.forEach { (key, value) -> if (!sp.contains(key)) editor.putString(key, value) }
        editor.apply()
    }
}
