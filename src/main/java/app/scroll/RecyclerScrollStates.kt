/*
 * Exposes a RecyclerView's scroll activity as LiveData of ScrollState: whether it is scrolling,
 * whether a scroll has just stopped, and which vertical direction it last moved. One scroll
 * listener writes every update. It is added on ON_START and removed on ON_STOP of the owner's
 * lifecycle, so changes are only tracked while the owner is started.
 */
@file:JvmName("RecyclerScrollStates")

package app.scroll

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.observeScrollState(owner: LifecycleOwner): LiveData<ScrollState> {
  // The first value reflects the view's current state, so observers get a value before any scroll
  // event.
  val isScrolling = scrollState != RecyclerView.SCROLL_STATE_IDLE
  val liveState = MutableLiveData(ScrollState(isScrolling)) // Supply initial value
  val scrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      val isScrolledBefore = liveState.value?.isScrolling == true
      // isScrollingEnded is true only on the step from scrolling to idle. For example, DRAGGING
      // gives scrolling true and ended false, and then IDLE gives scrolling false and ended true.
      val isScrollingEndedNow = isScrolledBefore && newState == RecyclerView.SCROLL_STATE_IDLE
      val isScrollingNow = newState != RecyclerView.SCROLL_STATE_IDLE
      // A new value is set only when a flag changes, so observers do not get repeated equal
      // states.
      if (liveState.value?.isScrolling != isScrollingNow || liveState.value?.isScrollingEnded != isScrollingEndedNow) {
        liveState.setValue(
          liveState.value?.copy(
            isScrolling = isScrollingNow,
            isScrollingEnded = isScrollingEndedNow,
          ),
        )
      }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      // dy above zero means downward and below zero means upward. A dy of zero leaves the
      // direction as it was, and a value is set only when the direction flips.
      if (dy > 0 && liveState.value?.isScrollDirectionDown != true) {
        liveState.setValue(liveState.value?.copy(isScrollDirectionDown = true, isScrollDirectionUp = false))
      }

      if (dy < 0 && liveState.value?.isScrollDirectionUp != true) {
        liveState.setValue(liveState.value?.copy(isScrollDirectionDown = false, isScrollDirectionUp = true))
      }
    }
  }
  owner.lifecycle.addObserver(
    object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_START)
      fun onStarted() {
        this@observeScrollState.addOnScrollListener(scrollListener)
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
      fun onStopped() {
        this@observeScrollState.removeOnScrollListener(scrollListener)
      }
    },
  )
  return liveState
}
