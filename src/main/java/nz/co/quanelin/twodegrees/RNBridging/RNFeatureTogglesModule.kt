/*
 * Exposes the enabled state of each toggle in FeatureToggleService to React Native JS, both on
 * request and as a pushed event. Constructing the module stores its context in a companion field.
 * emitFeatureNetworkHasChanged reads that field to emit a FEATURE_TOGGLE_STATE_CHANGE event, or
 * logs a non-fatal error if no module exists yet. getFeatureToggles resolves a promise with the
 * same name-to-boolean map.
 */
package nz.co.quanelin.twodegrees.RNBridging

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import nz.co.quanelin.comptelfwd.smpl.AnalyticsTracker
import nz.co.quanelin.comptelfwd.smpl.services.FeatureToggleService

@ReactModule(name = RNFeatureTogglesModule.NAME)
class RNFeatureTogglesModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    enum class FTEventName(var rawValue: String) {
        FEATURE_TOGGLE_STATE_CHANGE("FEATURE_TOGGLE_STATE_CHANGE")
    }

    companion object {
        const val NAME = "RNFeatureTogglesModule"

        const val LOG_TAG = "RNFeatureToggles"

        /**
         * Shared by every instance and overwritten by the most recently constructed one; it stays
         * null until the first module is built.
         */
        private var myReactContext: ReactApplicationContext? = null

        fun emitFeatureNetworkHasChanged() {
            val featuresBridgePayload: WritableMap = Arguments.createMap()
            // The payload keys are toggle names and the values are their enabled flags.
            FeatureToggleService.all.forEach { (key, isEnabled) ->
                featuresBridgePayload.putBoolean(key, isEnabled)
            }

            val context = myReactContext
            if (context == null) {
                AnalyticsTracker.getInstance()
                    .logNonFatalError("Received new feature toggles from the API while spinning up RN instance. The feature flags may not be applied properly to JS code.")
            } else {
                context
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(FTEventName.FEATURE_TOGGLE_STATE_CHANGE.rawValue, featuresBridgePayload)
            }
        }
    }

    init {
        // Until this runs, emitFeatureNetworkHasChanged cannot reach JS and only logs.
        myReactContext = reactApplicationContext
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun getFeatureToggles(promise: Promise) {
        Log.d(LOG_TAG, "Invoked getFeatureToggles")

        val featuresMap = Arguments.createMap()
        // Built fresh on each call, so the map reflects the service at that moment.
        for (feature in FeatureToggleService.all) {
            featuresMap.putBoolean(feature.key, feature.value)
        }

        promise.resolve(featuresMap)
    }

}
