/*
 * Robolectric tests that follow the launcher intent into the debug settings screen, read the
 * environment row and the roaming switch, and flip the switch. Flipping the switch must save the
 * value, show a toast and schedule a relaunch. Every test shares two pieces of state: the
 * preferences file the toggles are saved in, and the static toggle map in FeatureToggleService.
 * Each test therefore saves OFF first and reruns the application's onCreate, so the map is
 * reloaded from that file before any screen is built.
 */
package nz.co.quanelin.comptelfwd.smpl

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.security.Permission
import java.time.Duration
import nz.co.quanelin.comptelfwd.smpl.services.Feature
import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed
import nz.co.quanelin.comptelfwd.smpl.services.FeatureToggleService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DebugPreferencesActivityTest {

    /**
     * The cast holds because the test runner builds the application class that the manifest names.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * This is the same file the toggles are written to, which is why savedValue can read back what
     * a click stored.
     */
    private val prefs = app.getSharedPreferences("twoDegreesDcFTs", Context.MODE_PRIVATE)

    /**
     * setup() runs the activity through create, start and resume, so its views are bound before
     * they are looked up.
     */
    private fun openDebugSettings() = Robolectric.buildActivity(DebugPreferencesActivity::class.java).setup().get()

    private fun savedValue() = prefs.getString(Feature.DEBUG_SKIP_ROAMING_CHECK.name, null)

    /** The toggle map is static and outlives each test's app, so each test starts from OFF. */
    @Before
    fun startWithTheToggleOff() {
        FeatureToggleService.persistFeatureToggleState(Feature.DEBUG_SKIP_ROAMING_CHECK, FeatureAllowed.OFF)
        // Reloading after the write puts OFF into the in-memory map as well as into storage.
        app.onCreate()
    }

    @Test
    fun startOpensDebugSettingsWithTheSavedToggles() {
        // commit writes synchronously, so the onCreate below already finds "ON" when it reloads.
        prefs.edit().putString(Feature.DEBUG_SKIP_ROAMING_CHECK.name, "ON").commit()
        app.onCreate()

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Checks that the manifest's launcher entry is MainActivity, the path a real start takes.
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // nextStartedActivity returns the intent that MainActivity passed to startActivity.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(DebugPreferencesActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(DebugPreferencesActivity::class.java, next).setup().get()
        assertEquals("Sample - Debug Settings", screen.findViewById<TextView>(R.id.preference_title).text.toString())
        // A checked switch shows that the "ON" saved before start reached the screen.
        assertTrue(screen.findViewById<Switch>(R.id.switch_item_value).isChecked)
    }

    @Test
    fun debugSettingsShowsEnvironmentAndTheRoamingSwitch() {
        val screen = openDebugSettings()

        assertEquals("Environment", screen.findViewById<TextView>(R.id.text_item_label).text.toString())
        assertEquals("production", screen.findViewById<TextView>(R.id.text_item_value).text.toString())
        assertEquals("Disable Roaming Check", screen.findViewById<TextView>(R.id.switch_item_label).text.toString())
        // The switch is unchecked because the @Before step left the toggle OFF.
        assertEquals(false, screen.findViewById<Switch>(R.id.switch_item_value).isChecked)
    }

    @Test
    fun flippingTheSwitchSavesItAndRestartsTheApp() {
        // Runtime.exit would end the test JVM: a SecurityManager turns it into an exception.
        System.setSecurityManager(object : SecurityManager() {
            // The empty override keeps other permission checks, including the one for setting this
            // manager, from being refused.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // The order matters: the second call expects the switch to start out checked, which
            // the first call left saved and reloaded.
            flipAndRestart(true, "ON", "enabled")
            flipAndRestart(false, "OFF", "disabled")
        } finally {
            // Removing the manager restores normal exit handling for the tests that follow.
            System.setSecurityManager(null)
        }
    }

    private fun flipAndRestart(newValue: Boolean, saved: String, word: String) {
        val screen = openDebugSettings()
        val switch = screen.findViewById<Switch>(R.id.switch_item_value)
        // The switch starts at the opposite of the value the click is meant to set.
        assertEquals(!newValue, switch.isChecked)

        switch.performClick()
        assertEquals(saved, savedValue())
        assertEquals("Disabling Roaming Check is $word. Restarting the app.", ShadowToast.getTextOfLatestToast())

        val looper = shadowOf(Looper.getMainLooper())
        // No exit happens within 1499 ms and one more millisecond triggers it, so the restart
        // fires at exactly 1500 ms after the click.
        looper.idleFor(Duration.ofMillis(1499))
        assertThrows(SecurityException::class.java) { looper.idleFor(Duration.ofMillis(1)) }
        // The relaunch is an RTC alarm whose PendingIntent opens MainActivity.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC, alarm.type)
        assertEquals(MainActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        // Stands in for the restarted process, which reloads the map from the saved value.
        app.onCreate()
        assertEquals(newValue, FeatureToggleService.isEnabled(Feature.DEBUG_SKIP_ROAMING_CHECK))
    }

    @Test
    fun rebindAfterAFlipLeavesTheSavedValueAlone() {
        val screen = openDebugSettings()
        screen.findViewById<Switch>(R.id.switch_item_value).performClick()

        val list = screen.findViewById<RecyclerView>(R.id.preference_list)
        list.adapter!!.notifyDataSetChanged()
        // Measuring and laying out after notifyDataSetChanged makes the list bind its rows again.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)

        // The click's "ON" survives the rebind.
        assertEquals("ON", savedValue())
    }

    @Test
    fun backFinishesTheScreen() {
        val screen = openDebugSettings()
        // Calls the back handler the way React Native does when JS leaves a back press unhandled.
        screen.invokeDefaultOnBackPressed()
        assertTrue(screen.isFinishing)
    }
}
