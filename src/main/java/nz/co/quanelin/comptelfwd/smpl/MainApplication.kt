package nz.co.quanelin.comptelfwd.smpl

import android.app.Application
import nz.co.quanelin.comptelfwd.smpl.services.FeatureToggleService

class MainApplication : Application() {

    /**
     * Tests call onCreate again to reload toggles, as a restart would.
     */
    override fun onCreate() {
        super.onCreate()
        // Loads the saved feature toggles at every start of the process.
        FeatureToggleService.setContext(this)
    }
}
