/*
 * Builds CSV text from arbitrary items: each Tabulator gives a column header and a function that
 * turns an item into that column's cell, and export runs every item through every tabulator before
 * formatting.
 */
package app.common

abstract class CsvExporter {

    companion object {

        data class Tabulator(val header: String, val transform: (item: Any) -> String?)

        fun export(items: List<Any>, tabulators: List<Tabulator>): String {
            val header = tabulators.map { it.header }
            val rows = items.map { item ->
                tabulators.map { it.transform(item) ?: "" }
            }
            return buildCsv(header, rows)
        }

        private fun escapeQuotes(s: String): String = s.replace("\"", "\"\"")

        /**
         * Every cell is quoted and its inner quotes are doubled, so a"b becomes "a""b".
         */
        private fun formatRow(row: List<String>): String = row
            .joinToString(
                separator = "\",\"",
                prefix = "\"",
                postfix = "\"",
                transform = { cell -> escapeQuotes(cell) }
            )

        private fun buildCsv(header: List<String>, rows: List<List<String>>): String {
            val bom = "\ufeff" // UTF-8 BOM
            val hdr = formatRow(header)
            val dataRows = rows.map { formatRow(it) }
            val lines = listOf(hdr) + dataRows
            return bom + lines.joinToString(separator = "\n")
        }

    }

}
