/*
 * Pool base class whose free slots form a lock-free stack. A single long, top, holds a pop counter
 * and the top slot index. popIndex advances top with a compare-and-set, popInstance then takes the
 * object from that slot, and dispose drains the stack through destroyInstance.
 */
package app.pool

import io.ktor.utils.io.pool.ObjectPool as Pool
import java.util.concurrent.atomic.AtomicLongFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray

abstract class ObjectPool(override val capacity: Int) : Pool<Any> {
  init {
    require(capacity > 0) { "capacity should be positive but it is $capacity" }
    // The upper bound keeps 4 * capacity - 1 within Int range for the mask computation below.
    require(capacity <= 536870911) { "capacity should be less or equal to 536870911 but it is $capacity" }
  }

  private companion object {
    private val TOP_UPDATER = AtomicLongFieldUpdater.newUpdater(
      ObjectPool::class.java, "top")
  }

  // high 32 bits: pop counter, low 32 bits: index of the top slot (0 means empty)
  @Volatile private var top = 0L

  private val mask: Int
  private val shift: Int
  // storage for the slots
  private val slots: AtomicReferenceArray<Any?>
  private val nextIndices: IntArray

  init {
    // For example, capacity 3 gives 4*3-1 = 11, highestOneBit gives 8, mask is 16, shift is 27+1 =
    // 28, and each array gets 17 entries.
    mask = 2 * Integer.highestOneBit(4 * capacity - 1)
    shift = Integer.numberOfLeadingZeros(mask) + 1
    slots = AtomicReferenceArray(mask + 1)
    nextIndices = IntArray(mask + 1)
  }

  private fun popIndex(): Int {
    while (true) { // lock-free loop on top
      val topCur = top
      if (topCur == 0L) return 0
      // The counter rises on every pop, so a compare-and-set against an older top value with the
      // same index fails.
      val stamp = ((topCur shr 32) and 0xFFFFFFFF) + 1
      val index = (topCur and 0xFFFFFFFF).toInt()
      if (index == 0) return 0 // no pop
      val topNew = (stamp shl 32) or nextIndices[index].toLong()
      if (TOP_UPDATER.compareAndSet(this, topCur, topNew))
        return index // success
    }
  }

  private fun popInstance(): Any? {
    val index = popIndex()
    if (index == 0) return null // 0 means nothing is submitted
    return slots.getAndSet(index, null)
  }

  protected open fun destroyInstance(instance: Any) {}

  override fun close() {
    super.close()
  }

  final override fun dispose() {
    while (true)
      // Repeats until popInstance returns null, handing each pooled object to destroyInstance
      // once.
      destroyInstance(popInstance() ?: return)
  }
}
