/*
 * Three pay period schemes keyed by string identifier; fromIdentifier returns null when none
 * matches.
 */
package payperiod

enum class PayPeriodType(val identifier: String) {
    FIXED_LENGTH("fixedLength"),
    MONTHLY("monthly"),
    TWICE_A_MONTH("twiceAMonth")
    ;

    companion object {
        fun fromIdentifier(identifier: String?) = values().toList().find { it.identifier == identifier }
    }
}
