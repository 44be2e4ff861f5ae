package app.gates

import app.listeners.ListUpdateCallback
import app.listeners.LiveSortedList
import app.listeners.ReadyListener

/**
 * Holds a live sorted list and emits converted snapshots whenever the list changes.
 * Call [observeList] to start observing and register a callback.
 * Call the returned function to stop observing and release resources.
 *
 * @param liveList        The live sorted list feed.
 * @param converter       Converts a (key, rawData) pair to a caller-defined object.
 */
class LiveListMirror(
    private val liveList: LiveSortedList,
    private val converter: (key: String, data: Any?) -> Any?,
)
{
    /**
     * Begin observing the list.
     *
     * @param callback  Called with an updated snapshot whenever the list changes.
     * @return          A function that stops observation and releases all resources.
     */
    fun observeList(callback: (items: List<Any?>) -> Unit): () -> Unit
    {
        // Converted items, kept index-aligned with liveList through the update callbacks.
        val items = mutableListOf<Any?>()

        fun emit()
        {
            if (liveList.isReady)
                // Each callback gets a copy, so later edits never alter a list already handed out.
                // Nothing is emitted until the list is ready.
                callback(items.toMutableList())
        }

        val updateListener = object : ListUpdateCallback<Any?>
        {
            override fun onInserted(index: Int, key: String, data: Any?)
            {
                items.add(index, converter(key, data))
                if (liveList.isReady) callback(items.toMutableList())
            }

            override fun onRemoved(index: Int, key: String?, data: Any?)
            {
                items.removeAt(index)
                if (liveList.isReady) callback(items.toMutableList())
            }

            override fun onChanged(index: Int, key: String, newData: Any?, oldData: Any?)
            {
                val updated = converter(key, newData)
                // Compared with equals, so an unchanged conversion emits nothing.
                if (items[index] != updated)
                {
                    items[index] = updated
                    if (liveList.isReady) callback(items.toMutableList())
                }
            }

            override fun onMoved(fromPosition: Int, toPosition: Int, key: String?, data: Any?)
            {
                val moved = items.removeAt(toPosition)
                items.add(fromPosition, moved)
                if (liveList.isReady) callback(items.toMutableList())
            }
        }

        // Once ready, the full snapshot is sent, covering inserts that arrived earlier.
        val readyListener = ReadyListener { emit() }
        liveList.addReadyListener(readyListener)
        liveList.addItemListener(updateListener)

        return {
            liveList.removeReadyListener(readyListener)
            liveList.removeItemListener(updateListener)
        }
    }
}
