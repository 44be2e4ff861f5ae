package app.data

/**
 * Represents set data from a Firebase realtime database.
 *
 * The value is not converted.
 *
 * @property valueJson is any JSON.
 * @property valueString is a string. Can be any data, JSON serialized or
 * a MixedValue, depending on the element type.
 * @property valueNumber has a number stored in the database
 * @property valueBoolean represents a switch state.
 */
interface FirebaseData {
  /**
   * All fields may be null; a row with none set counts as having no value.
   */
  val valueString: String?
  val valueBoolean: Boolean?
  val valueNumber: Double?
  val valueJson: String?
}
