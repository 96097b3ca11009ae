/*
 * One shared instance, built eagerly, writes each non-fatal error message to the Android error log
 * under a fixed tag.
 */
package nz.co.quanelin.comptelfwd.smpl

import android.util.Log

class AnalyticsTracker private constructor() {

    companion object {
        private const val LOG_TAG = "AnalyticsTracker"
        private val instance = AnalyticsTracker()

        @JvmStatic
        fun getInstance(): AnalyticsTracker = instance
    }

    fun logNonFatalError(message: String) {
        Log.e(LOG_TAG, message)
    }
}
