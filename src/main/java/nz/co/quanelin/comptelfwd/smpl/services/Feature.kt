/*
 * Lists the toggleable features, each with its default value and an optional response header name.
 */
package nz.co.quanelin.comptelfwd.smpl.services

enum class Feature(val defaultValue: FeatureAllowed, val httpHeader: String?) {
    DEBUG_SKIP_ROAMING_CHECK(FeatureAllowed.OFF, null);
    companion object {
        /**
         * Matching ignores case; an entry with a null httpHeader never matches, so
         * DEBUG_SKIP_ROAMING_CHECK is never returned.
         */
        fun fromHttpHeader(value: String): Feature? = values().find { it.httpHeader.equals(value, ignoreCase = true) }
    }
}
