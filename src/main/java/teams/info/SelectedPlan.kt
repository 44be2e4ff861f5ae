/*
 * Plan enum that serializes as lowercase "basic" or "pro", with a nullable lookup.
 */
package teams.info

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SelectedPlan {
    @SerialName("basic")
    BASIC,
    @SerialName("pro")
    PRO;

    companion object {
        /**
         * Matches the constant name, so "PRO" gives PRO while "pro" or null gives null.
         */
        fun fromName(name: String?): SelectedPlan? {
            return entries.find { it.name == name }
        }
    }
}
