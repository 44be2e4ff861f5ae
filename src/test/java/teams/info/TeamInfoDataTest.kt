/*
 * Decodes a stored team JSON with kotlinx.serialization and checks its payroll fields and its
 * absent keys. It then re-encodes the team and expects decoding to give back an equal value.
 */
package teams.info

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class TeamInfoDataTest {
    /**
     * ignoreUnknownKeys lets the stored "extra" key decode instead of throwing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun storedFormRoundTripsWithPayrollAndAbsentKeys() {
        val stored = """{"name":"Acme","payroll":{"timesheetDocumentDefinitionKey":"d1","periodType":"weekly","monthlyEndDay":15},"extra":1}"""
        val team = json.decodeFromString(TeamInfoData.serializer(), stored)
        assertEquals("Acme", team.name)
        assertEquals(TeamInfoPayrollData(periodType = "weekly", monthlyEndDay = 15, timesheetDocumentDefinitionKey = "d1"), team.payroll)
        assertNull(team.email)

        val written = json.encodeToString(TeamInfoData.serializer(), team)
        // Payroll fields that were not set are left out of the written JSON.
        assertFalse(written, written.contains("twiceAMonthEndDay1"))
        assertEquals(team, json.decodeFromString(TeamInfoData.serializer(), written))
        // an absent payroll decodes to an empty one, never null
        assertEquals(TeamInfoPayrollData(), json.decodeFromString(TeamInfoData.serializer(), "{}").payroll)
    }
}
