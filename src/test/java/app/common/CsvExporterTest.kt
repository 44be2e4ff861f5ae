/*
 * Checks CsvExporter.export: a leading byte-order mark, then header and item rows with every cell
 * quoted, inner quotes doubled, null cells empty and no trailing newline.
 */
package app.common

import org.junit.Assert.assertEquals
import org.junit.Test

class CsvExporterTest {
    @Test
    fun everyCellIsQuotedWithInnerQuotesDoubledAndMissingValuesEmpty() {
        val csv = CsvExporter.export(
            listOf("a\"b", "c,d"),
            listOf(
                CsvExporter.Companion.Tabulator("Name") { it as String },
                CsvExporter.Companion.Tabulator("Note") { if (it == "c,d") null else "x" },
            ),
        )
        assertEquals("\ufeff\"Name\",\"Note\"\n\"a\"\"b\",\"x\"\n\"c,d\",\"\"", csv)
    }
}
