/*
 * Holds a query's child-key filter as four optional strings, all defaulting to null.
 */
package app.data

data class FirebaseQueryByChildImpl(
  override val childKey: String? = null,
  override val startValue: String? = null,
  override val endValue: String? = null,
  override val equalTo: String? = null,
) : Filter()
