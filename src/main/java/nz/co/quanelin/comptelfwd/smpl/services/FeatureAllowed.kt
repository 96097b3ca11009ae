/*
 * Values a toggle can take: plain on or off forms, or PREPAY and POSTPAY, which depend on
 * connection type.
 */
package nz.co.quanelin.comptelfwd.smpl.services

enum class FeatureAllowed {
    PREPAY,
    POSTPAY,
    BOTH,
    OFF,
    TRUE,
    ON,
    FALSE;

    companion object {
        /**
         * Matches the constant name ignoring case, e.g. "postpay" gives POSTPAY; unknown text
         * gives null.
         */
        fun fromRawValue(value: String): FeatureAllowed? = FeatureAllowed.values().find { it.name.equals(value, ignoreCase = true) }
    }
}
