/*
 * Holds a team's profile as a kotlinx-serializable record; every property has a default, so
 * decoding accepts input that omits any key, with address and payroll falling back to empty
 * instances instead of null.
 */
package teams.info

import com.allator.probuild.library.common.data.database.teams.info.TeamInfoAddressData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is pinned to a name in another package, so the encoded name does not follow this
 * class's package.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.info.TeamInfoData")
data class TeamInfoData(
    val createdAt: String?=null,
    val industryKey: String?=null,
    val name: String?=null,
    val email: String?=null,
    val locale: String?=null,
    val phoneNumber: String?=null,
    val extraDetails: String?=null,
    val timezone: String?=null,
    val currency: String?=null,
    val countryCode: String?=null,
    val passwordRequired: Boolean?=null,
    val address: TeamInfoAddressData=TeamInfoAddressData(),
    val payroll: TeamInfoPayrollData=TeamInfoPayrollData(),
    val access: Map<String, Map<String,Boolean>>?=null,
    val selectedPlan: SelectedPlan?=null,
    val deletedAt: String?=null
    )
