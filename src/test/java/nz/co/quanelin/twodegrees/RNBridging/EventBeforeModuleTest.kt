package nz.co.quanelin.twodegrees.RNBridging

import android.util.Log
import nz.co.quanelin.comptelfwd.smpl.services.FeatureToggleService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** A class of its own: once a module is built, its static context stays for the whole JVM. */
@RunWith(RobolectricTestRunner::class)
class EventBeforeModuleTest {

    @Test
    fun aChangeBeforeAnyModuleIsDroppedAndLoggedAsNonFatal() {
        // No module has set the static context yet, so the event is dropped and exactly one error
        // is logged.
        FeatureToggleService.setActiveConnectionTypeOfPostpay(false)
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("AnalyticsTracker").single().type)
    }
}
