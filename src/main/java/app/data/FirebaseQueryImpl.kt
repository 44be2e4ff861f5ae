/*
 * Carries a query's child filter and two limits behind QueryParams. getLimit returns limitToFirst,
 * getOffset returns limitToLast and getFilter returns the child filter. Key lookup and the result
 * set both come back as null.
 */
package app.data

// The byKey argument is accepted but not kept; a query by key is always null.
class FirebaseQueryImpl(
  byKey: BaseResult? = null,
  private val childQuery: FirebaseQueryByChildImpl? = null,
  private val limitToFirst: Int? = null,
  private val limitToLast: Int? = null,
) : QueryParams() {
  fun getByKey(): BaseResult? {
    return null
  }

  override fun getResultSet(): Result2? {
    getByKey()
    return null
  }

  override fun getLimit(): Int? = limitToFirst

  override fun getOffset(): Int? = limitToLast

  override fun getFilter(): FirebaseQueryByChildImpl? = childQuery

  /**
   * Equality ignores byKey, in line with hashCode and toString, so queries with the same filter
   * and limits are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FirebaseQueryImpl) return false
    if (childQuery != other.childQuery) return false
    if (limitToFirst != other.limitToFirst) return false
    if (limitToLast != other.limitToLast) return false
    return true
  }

  override fun hashCode(): Int {
    // Combines the three fields with multiplier 31, counting null as 0, so a query with no filter
    // and no limits hashes to 0.
    var result = childQuery?.hashCode() ?: 0
    result = result * 31 + (limitToFirst?.hashCode() ?: 0)
    result = result * 31 + (limitToLast?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "FirebaseQueryImpl(byKey=" + null + ", byChild=" + childQuery + ", limitToFirst=" + limitToFirst +
      ", limitToLast=" + limitToLast + ")"
  }
}
