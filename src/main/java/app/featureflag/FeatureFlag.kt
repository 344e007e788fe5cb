/*
 * Wraps feature flag names and converts between a set of flags and a comma-separated string, where
 * parsing trims each entry and drops blank ones.
 */
package app.featureflag

data class FeatureFlag(val value: String) {
    companion object {
        val SBP    = FeatureFlag("SBP")
        val DSC    = FeatureFlag("DSC")
        val PRE2   = FeatureFlag("PRE2")
        val WEB    = FeatureFlag("WEB")

        fun join(set: Set<FeatureFlag>) = set.joinToString(",") { it.value }

        private fun parse(s: String): FeatureFlag? = s.trim().takeIf(String::isNotEmpty)?.let(::FeatureFlag)

        /**
         * For example, " SBP, ,SBP" yields {SBP}, because data-class equality on value collapses
         * duplicates.
         */
        fun parseList(str: String): Set<FeatureFlag> = str.split(",").mapNotNull(::parse).toSet()
    }
}
