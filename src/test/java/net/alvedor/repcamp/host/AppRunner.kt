package net.alvedor.repcamp.host

import org.robolectric.RobolectricTestRunner

/**
 * Robolectric's runner with the device's keystore stand-in registered before any application starts
 * (AppDelegate.onCreate builds its MasterKey in the AndroidKeyStore). Every test of the app runs with it.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        FakeAndroidKeyStore.install()
    }
}
