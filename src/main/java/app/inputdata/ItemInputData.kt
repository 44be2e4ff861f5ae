/*
 * Carries an item's key, name, description, rate and taxable flag, all nullable.
 */
package app.inputdata

data class ItemInputData(val itemKey: String?,
                    val name: String?,
                    val description: String?,
                    val rate: Double?,
                    val taxable: Boolean?,
)
