/*
 * Exposes a RecyclerView's scrolling as LiveData tied to a lifecycle owner. A scroll listener,
 * added on ON_START and removed on ON_STOP, rewrites a single ScrollState value, so no updates
 * arrive while the owner is stopped.
 */
package com.allator.probuild.app.common.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.app.common.ui.ScrollState

fun RecyclerView.observeScrollState(owner: LifecycleOwner): LiveData<ScrollState> {

    // isScrolling is seeded from the view's current scroll state, so a list that is already moving
    // when observed starts out as scrolling.
    val data = MutableLiveData(
        ScrollState(
            isScrolling = scrollState != RecyclerView.SCROLL_STATE_IDLE,
            justStopped = false,
        )
    )

    val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) = data.value.let { current ->
            val newScrollingState = newState != RecyclerView.SCROLL_STATE_IDLE
            // justStopped is true only on the step from scrolling to idle. Scrolling followed by
            // IDLE gives isScrolling=false and justStopped=true, and a later DRAGGING gives
            // isScrolling=true and justStopped=false.
            val justStopped = current?.isScrolling == true && !newScrollingState
            if (current?.isScrolling != newScrollingState || current.justStopped != justStopped) {
                data.value = current?.copy( isScrolling = newScrollingState, justStopped = justStopped )
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Direction is written only when it flips, so a run of positive dy emits once rather
            // than on every callback, and a dy of 0 changes nothing.
            if (dy > 0 && data.value?.scrollingDown != true) data.value = data.value?.copy(
                scrollingDown = true,
                scrollingUp = false
            )
            if (dy < 0 && data.value?.scrollingUp != true) data.value = data.value?.copy(
                scrollingDown = false,
                scrollingUp = true
            )
        }
    }

    val lifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStarted() = addOnScrollListener(scrollListener)

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStopped() = removeOnScrollListener(scrollListener)
    }

    owner.lifecycle.addObserver(lifecycleObserver)

    return data
}
