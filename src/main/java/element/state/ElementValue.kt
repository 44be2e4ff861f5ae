package element.state

/**
 * Holds a data row from the Firebase database.
 *
 * @param elementKey of the element, that holds the value
 * @param visible will be false, when the element is hidden.
 * @param valueNumber has the number in the database (if any).
 * @param valueBoolean has the boolean value in the database (if any).
 * @param valueString has a string or mixed value in the database (if any).
 */
data class ElementValue(
  val elementKey: String,
  val visible: Boolean,
  val valueNumber: Double?,
  val valueBoolean: Boolean?,
  val valueString: String?,
)
