package element.state

/**
 * Manages element values and notifies listeners, when a value changes:
 * per document and element, or with the map of all values of an element.
 */
class ElementValueStore {

  /**
   * @property parentKey of the container searched next, or null.
   */
  private class DocumentContainer(
    val parentKey: String?,
    val elements: MutableMap<String, ElementValue?> = mutableMapOf(),
  )

  /**
   * key is the document key, not the element key.
   */
  private val documents: MutableMap<String, DocumentContainer> = mutableMapOf()
  private val changedListenersByElement: MutableMap<Pair<String, String>, MutableList<EntryListener>> = mutableMapOf()
  private val elementListeners: MutableMap<String, MutableList<MapListener>> = mutableMapOf()

  /**
   * Returns all current values, or null, when a registered value
   * for the elementKey is still missing.
   */
  private fun collectValues(elementKey: String): Map<String, ElementValue>? {
    if (documents.isNotEmpty()) {
      // The return leaves collectValues, so map listeners never get a partial map while a
      // registered value is missing.
      documents.forEach { (_, documentContainer) ->
        if (elementKey in documentContainer.elements && documentContainer.elements[elementKey] == null) {
          // A value is still missing, we should not notify anyone.
          return null
        }
      }
    }
    return documents
      .filter { (_, documentContainer) -> elementKey in documentContainer.elements }
      .map { (identifier, documentContainer) ->
        documentContainer.elements[elementKey]?.let { identifier to it}
      }
      .filterNotNull()
      .toMap()
  }

  /**
   * Follows the parent keys from [documentKey] until a container holds [elementKey].
   */
  private fun findContainerKey(documentKey: String, elementKey: String): String {
    var usedDocumentKey: String = documentKey
    while (true) {
      val nextKey:String?
      val container = documents[usedDocumentKey]
      if (container != null) {
        if (elementKey in container.elements) {
          return usedDocumentKey
        }
        nextKey = container.parentKey
      } else {
        nextKey = null
      }
      // Throws when the parent chain ends or reaches an unregistered document without finding the
      // element.
      usedDocumentKey = nextKey
        ?: throw IllegalArgumentException("Document container not found for $usedDocumentKey with elementKey $elementKey")
    }
  }

  private fun notifyListeners(documentKey: String, elementKey: String, value: ElementValue) {
    changedListenersByElement[documentKey to elementKey]?.forEach { changedListener ->
      changedListener.onEntry(documentKey, value)
    }
    elementListeners[elementKey]
      ?.takeIf(List<MapListener>::isNotEmpty)
      ?.let { listeners ->
        collectValues(elementKey)?.let { map ->
          listeners.forEach { changedListener ->
            changedListener.onMap(map)
          }
        }
      }
  }

  /**
   * Returns, after registering the elements. Already registered elements are reset to no value.
   */
  fun registerElements(documentKey: String, parentKey: String?, elementKeys:List<String>) {
    // An existing container keeps its first parentKey; a different parentKey here is ignored.
    val container = documents[documentKey] ?: DocumentContainer(parentKey).also { documents[documentKey] = it }
    elementKeys.forEach{
      // Null marks the value as missing, which holds back map listeners until updateElement sets
      // it.
      container.elements[it] = null
    }
  }

  /**
   * Hides all elements for the given documentKey.
   */
  fun hideAll(documentKey: String) {
    // Iterates over a copy of the keys while updateElement writes values.
    documents[documentKey]?.elements
      ?.keys
      ?.toList()
      ?.forEach { elementKey ->
        updateElement(documentKey = documentKey, elementKey = elementKey, visible = false, valueNumber = null, valueBoolean = null, valueString = null)
      }
  }

  /**
   * Will call the changedListener, when the value of [elementKey] in the container
   * found from [requestingDocumentKey] is updated. You get the *already stored* value first.
   */
  fun addChangedListener(requestingDocumentKey: String, elementKey: String, changedListener: EntryListener) {
    // Listeners are keyed by the container holding the element, so child documents share the
    // parent's listeners.
    val documentKey = findContainerKey(requestingDocumentKey, elementKey)
    // No initial call while the value is still missing.
    documents[documentKey]?.elements?.get(elementKey)?.let {
      changedListener.onEntry(documentKey, it)
    }
    changedListenersByElement.getOrPut(documentKey to elementKey){
      mutableListOf()
    }.add(changedListener)
  }

  /**
   * Will call the changedListener, when the value matching the [elementKey]
   * is updated. You get the *already stored* values first.
   */
  fun addElementListener(elementKey: String, changedListener: MapListener) {
    // No initial map while any registered value is missing.
    collectValues(elementKey)?.let { map ->
      changedListener.onMap(map)
    }
    elementListeners.getOrPut(elementKey){
      mutableListOf()
    }.add(changedListener)
  }

  fun removeDocument(documentKey: String) {
    documents.remove(documentKey)
  }
  /**
   * Removes a listener added with [addChangedListener].
   */
  fun removeChangedListener(requestingDocumentKey: String, elementKey: String, changedListener: EntryListener) {
    // Must resolve to the same container as when added, or the listener is not found.
    val documentKey = findContainerKey(requestingDocumentKey, elementKey)
    changedListenersByElement[documentKey to elementKey]?.remove(changedListener)
  }

  /**
   * Removes a listener added with [addElementListener].
   */
  fun removeElementListener(elementKey: String, changedListener: MapListener) {
    elementListeners[elementKey]?.remove(changedListener)
  }


  fun updateElement(
    documentKey: String,
    elementKey: String,
    visible: Boolean,
    valueNumber: Double?,
    valueBoolean: Boolean?,
    valueString: String?
  ) {
    // Updates for unregistered documents are dropped; an unregistered element key in a known
    // document is added.
    documents[documentKey]?.let {
      val value = ElementValue(
        elementKey = elementKey,
        visible = visible,
        valueNumber = valueNumber,
        valueBoolean = valueBoolean,
        valueString = valueString,
      )
      // Data class equality skips unchanged values; the first value after registration always
      // notifies, replacing null.
      if (elementKey !in it.elements || it.elements[elementKey] != value) {
        it.elements[elementKey] = value
        notifyListeners(documentKey, elementKey, value)
      }
    }
  }
}
