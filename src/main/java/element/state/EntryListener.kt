package element.state

/**
 * Receives the stored value on registration, then each changed value.
 */
fun interface EntryListener {

  /**
   * @param documentKey of the document that holds the value
   */
  fun onEntry(documentKey: String, value: ElementValue)
}
