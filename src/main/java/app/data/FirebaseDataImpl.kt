package app.data

/**
 * Represents set data from a Firebase realtime database.
 *
 * @property valueBoolean represents a switch state.
 */
data class FirebaseDataImpl(
  override val valueString: String? = null,
  override val valueBoolean: Boolean? = null,
  override val valueNumber: Double? = null,
  override val valueJson: String? = null,
) : FirebaseData
