/*
 * Builds the package's module the way a host would, on a context whose JS event emitter only
 * records emits. The tests then check that JS can read every toggle through a promise, and that
 * each change notification sends one FEATURE_TOGGLE_STATE_CHANGE event carrying the full toggle
 * map.
 */
package nz.co.quanelin.twodegrees.RNBridging

import android.os.Bundle
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import nz.co.quanelin.comptelfwd.smpl.services.Feature
import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed
import nz.co.quanelin.comptelfwd.smpl.services.FeatureToggleService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RNFeatureTogglesPackageTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private val events = ArrayList<Pair<String, Any?>>()
    private val app = RuntimeEnvironment.getApplication()

    /** The host's part: a context on the app's, the JS side's emitter handed to it, the package's module. */
    private val module = ReactApplicationContext(app).let { context ->
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java,
            object : DeviceEventManagerModule.RCTDeviceEventEmitter {
                override fun emit(eventName: String, data: Any?) {
                    events.add(eventName to data)
                }
            })
        // single() fails unless the package returns exactly one module.
        RNFeatureTogglesPackage().createNativeModules(context).single()
    } as RNFeatureTogglesModule

    @Test
    fun jsGetsEveryFeatureToggle() {
        FeatureToggleService.persistFeatureToggleState(Feature.DEBUG_SKIP_ROAMING_CHECK, FeatureAllowed.ON)
        // The reload moves the saved ON into the map before the module reads it.
        FeatureToggleService.setContext(app)
        var resolved: Any? = null

        module.getFeatureToggles(object : Promise {
            override fun resolve(value: Any?) {
                resolved = value
            }
        })

        assertEquals(RNFeatureTogglesModule.NAME, module.getName())
        // The promise receives a map from feature name to enabled boolean, so ON here becomes
        // true.
        assertEquals(mapOf("DEBUG_SKIP_ROAMING_CHECK" to true), resolved)
    }

    @Test
    fun aConnectionTypeChangeReachesJs() {
        FeatureToggleService.setActiveConnectionTypeOfPostpay(true)
        // A single event carries the whole map as it stands after the change.
        assertEquals(listOf("FEATURE_TOGGLE_STATE_CHANGE" to FeatureToggleService.all), events)
    }

    @Test
    fun headersNamingNoFeatureChangeNothingAndJsIsStillTold() {
        val before = FeatureToggleService.all
        val headers = Bundle().apply {
            // One key has the header prefix with a lowercase feature name, and the other has the
            // bare name without the prefix; the test expects neither to change any toggle.
            putString("${FeatureToggleService.HTTP_HEADER_PREFIX}debug_skip_roaming_check", "on")
            putString("DEBUG_SKIP_ROAMING_CHECK", "ON")
        }

        FeatureToggleService.processReceivedFeatureToggles(headers)

        assertEquals(before, FeatureToggleService.all)
        // Even though nothing changed, JS still gets one event carrying the unchanged map.
        assertEquals(listOf("FEATURE_TOGGLE_STATE_CHANGE" to before), events)
    }
}
