/*
 * Saves each FeatureAllowed value for one feature, reloads the service as a fresh start would, and
 * checks isEnabled, isDisabled and the all map. POSTPAY and PREPAY depend on the connection type,
 * which survives those reloads.
 */
package nz.co.quanelin.comptelfwd.smpl.services

import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed.BOTH
import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed.FALSE
import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed.OFF
import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed.ON
import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed.POSTPAY
import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed.PREPAY
import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed.TRUE
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeatureToggleServiceTest {

    private val feature = Feature.DEBUG_SKIP_ROAMING_CHECK

    /** Saves the value and reloads it, as a new start of the app does. */
    private fun assertLoaded(value: FeatureAllowed, enabled: Boolean) {
        // Saving and then calling setContext takes the same path as a restart of the app.
        FeatureToggleService.persistFeatureToggleState(feature, value)
        FeatureToggleService.setContext(RuntimeEnvironment.getApplication())
        assertEquals(value.name, enabled, FeatureToggleService.isEnabled(feature))
        assertEquals(value.name, !enabled, FeatureToggleService.isDisabled(feature))
        // all holds only this one feature's name, mapped to the same boolean.
        assertEquals(mapOf(feature.name to enabled), FeatureToggleService.all)
    }

    @Test
    fun onTrueAndBothAreEnabledOffAndFalseAreNot() {
        listOf(ON to true, TRUE to true, BOTH to true, OFF to false, FALSE to false)
            .forEach { (value, enabled) -> assertLoaded(value, enabled) }
    }

    @Test
    fun postpayAndPrepayFollowTheConnectionTypeOnceItIsKnown() {
        // Before any connection type is set, neither POSTPAY nor PREPAY is enabled.
        assertLoaded(POSTPAY, false)
        assertLoaded(PREPAY, false)
        // The connection type set here outlasts the setContext reloads that come after it.
        FeatureToggleService.setActiveConnectionTypeOfPostpay(true)
        assertLoaded(POSTPAY, true)
        assertLoaded(PREPAY, false)
        FeatureToggleService.setActiveConnectionTypeOfPostpay(false)
        assertLoaded(POSTPAY, false)
        assertLoaded(PREPAY, true)
    }
}
