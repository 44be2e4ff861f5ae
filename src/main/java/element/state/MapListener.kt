package element.state

/**
 * Not called while any registering document still lacks a value.
 */
fun interface MapListener {

  /**
   * All current values of elements with the given elementKey, keyed by document key.
   */
  fun onMap(map: Map<String, ElementValue>)
}
