/*
 * Trial order implementing OrderType, adding optional uploaded and verified details to the shared
 * active, invalid and time-period fields.
 */
package orders

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.orders.TrialOrder")
data class TrialOrder(override val active: Boolean = false, override val invalid: Boolean = false, override val timePeriod: OrderTimePeriod? = null, val uploadedDetails: TrialOrderUploadedDetails? = null, val verifiedDetails: TrialOrderVerifiedDetails? = null) : OrderType {
	/**
	 * True only when the order is not invalid, has uploaded details and lacks a time period;
	 * verifiedDetails is not consulted.
	 */
	fun isUploadedOnly(): Boolean {
		return !this.invalid && this.timePeriod == null && this.uploadedDetails != null
	}
}
