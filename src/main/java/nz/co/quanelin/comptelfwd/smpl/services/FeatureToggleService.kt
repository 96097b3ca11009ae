/*
 * Holds the current value of each feature toggle in a process-wide map and answers whether a
 * feature is on. Values enter the map from shared preferences when setContext runs and from header
 * bundles passed to processReceivedFeatureToggles; persistFeatureToggleState only writes
 * preferences, so it takes effect at the next reload. PREPAY and POSTPAY are resolved against the
 * connection type set by setActiveConnectionTypeOfPostpay, and changes from headers or connection
 * type notify the React Native side.
 */
package nz.co.quanelin.comptelfwd.smpl.services

import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import nz.co.quanelin.twodegrees.RNBridging.RNFeatureTogglesModule

class FeatureToggleService private constructor() {

    companion object {
        const val HTTP_HEADER_PREFIX = "x-2degrees-feature-"
        private const val PREFS_FILENAME = "twoDegreesDcFTs"
        /**
         * Must be set through setContext before any preference access; it is held weakly, so
         * access throws if it was never set or the context is gone.
         */
        private lateinit var context: WeakReference<Context>
        /**
         * Stays null until a connection type is reported; while null both POSTPAY and PREPAY count
         * as disabled.
         */
        private var isPostpay: Boolean? = null

        /**
         * Seeded with every feature, so defaultValue is only a fallback for a feature missing from
         * this map.
         */
        private val featureValues = hashMapOf(
            Feature.DEBUG_SKIP_ROAMING_CHECK to FeatureAllowed.OFF
        )

        private fun getSharedPreferences() = context.get()!!.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        @JvmStatic
        fun isEnabled(feature: Feature): Boolean {
            val value = featureValues[feature] ?: feature.defaultValue

            return isEnabledForContext(value)
        }

        private fun isEnabledForContext(value: FeatureAllowed): Boolean {
            return when (value) {
                FeatureAllowed.ON,
                FeatureAllowed.TRUE,
                FeatureAllowed.BOTH -> true
                FeatureAllowed.OFF,
                FeatureAllowed.FALSE -> false
                // e.g. POSTPAY with isPostpay null gives false, with true gives true.
                FeatureAllowed.POSTPAY -> isPostpay == true
                FeatureAllowed.PREPAY -> isPostpay == false
            }
        }

        @JvmStatic
        fun isDisabled(feature: Feature): Boolean {
            return !isEnabled(feature)
        }

        @JvmStatic
        fun processReceivedFeatureToggles(bundle: Bundle) {
            // Only keys that map to a Feature are applied; the event below is emitted even when
            // nothing changed.
            bundle.let { headers ->
                headers.keySet().forEach { headerName ->
                    Feature.fromHttpHeader(headerName)?.let { feature ->
                        updateFeatureToggleFromRawValue(feature, headers.get(headerName) as String?)
                    }
                }
            }

            RNFeatureTogglesModule.emitFeatureNetworkHasChanged()
        }

        private fun updateFeatureToggleFromRawValue(feature: Feature, rawValue: String?) {
            // A null or unrecognised raw value leaves the feature's current value in place.
            if (rawValue != null) {
                FeatureAllowed.fromRawValue(rawValue)?.let { value ->
                    featureValues[feature] = value
                }
            }
        }

        @JvmStatic
        fun setContext(context: Context) {
            this.context = WeakReference(context)
            reloadFeatureTogglesFromSharePrefs()
        }

        /**
         * Only the listed features are reloaded; a feature with no stored preference keeps its
         * current map value.
         */
        private fun reloadFeatureTogglesFromSharePrefs() {
            val targetFeatures = listOf(
                Feature.DEBUG_SKIP_ROAMING_CHECK
            )

            targetFeatures.forEach { feature ->
                updateFeatureToggleFromRawValue(feature,
                    getSharedPreferences().getString(feature.name, null))
            }
        }

        @JvmStatic
        fun persistFeatureToggleState(feature: Feature, value: FeatureAllowed) {
            // commit writes synchronously and returns false on failure, which is turned into an
            // exception; the in-memory map is left unchanged either way.
            if (!getSharedPreferences().edit().putString(feature.name, value.name).commit()) {
                throw RuntimeException("Cannot persist Feature Toggle '$feature' value '${value.name}'")
            }
        }

        @JvmStatic
        fun setActiveConnectionTypeOfPostpay(value: Boolean) {
            isPostpay = value
            RNFeatureTogglesModule.emitFeatureNetworkHasChanged()
        }

        /**
         * Keyed by enum constant name, with each value resolved through isEnabled at the time of
         * the call.
         */
        @JvmStatic
        val all: Map<String, Boolean>
            get() {
                val all = HashMap<String, Boolean>()
                Feature.values().forEach { all[it.name] = isEnabled(it) }
                return all
            }
    }
}
