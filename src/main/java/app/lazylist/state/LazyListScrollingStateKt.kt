package app.lazylist.state

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Creates and remembers a [State] that tracks the scrolling state of a [LazyListState].
 * The state object provides information about whether the list is at top/bottom
 * and the direction of scrolling.
 *
 * @param listState The [LazyListState] to track for scroll changes
 * @return A [State] object containing [LazyListScrollingState] that updates when scroll state changes
 *
 * ## Implementation Details
 * The state is tracked by:
 * 1. Monitoring changes in first visible item index and scroll offset
 * 2. Determining scroll direction based on most recent change
 * 3. Determining if list is at top/bottom by comparing visible items to list bounds
 *
 * ## Usage Example
 * ```
 * val listState = rememberLazyListState()
 * val scrollState by rememberLazyListScrollingState(listState)
 *
 * // Use scrolling state
 * Box(modifier = Modifier.alpha(if (scrollState.isAtBottom) 0f else 1f))
 * ```
 */
@Composable
fun rememberLazyListScrollingState(
    listState: LazyListState
): State<LazyListScrollingState> {
    // Track the previous first visible item index and scroll offset
    // to detect scrolling direction
    val prevScrollIndex = remember { mutableIntStateOf(listState.firstVisibleItemIndex) }
    // Unlike the direction, previous positions are not saved. After recreation they restart from
    // the list's current position, so restoring infers no direction change.
    val prevScrollOffset = remember { mutableIntStateOf(listState.firstVisibleItemScrollOffset) }

    // Track scrolling direction - null means we haven't determined direction yet
    val isScrollingUp = rememberSaveable { mutableStateOf<Boolean?>(null) }

    // Use derivedStateOf to only recompute when scroll position changes
    return remember {
        // Besides computing the result, this block writes the previous position and the direction.
        // Those only stay current while something reads this State.
        derivedStateOf {
            // Update scroll direction when the list changes
            if (prevScrollIndex.intValue != listState.firstVisibleItemIndex) {
                // An index change takes precedence over the offset. A smaller index than before
                // means scrolling up.
                isScrollingUp.value = prevScrollIndex.intValue > listState.firstVisibleItemIndex
            } else if (prevScrollOffset.intValue != listState.firstVisibleItemScrollOffset) {
                // Within the same item, a shrinking offset means moving up. If neither index nor
                // offset changed, the last direction is kept.
                isScrollingUp.value = prevScrollOffset.intValue > listState.firstVisibleItemScrollOffset
            }

            // Update the previous scroll position
            prevScrollIndex.intValue = listState.firstVisibleItemIndex
            prevScrollOffset.intValue = listState.firstVisibleItemScrollOffset

            // Calculate if we're at the top or bottom of the list
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()

            // An empty list gives no last item and a count minus one of -1, so isAtBottom is
            // false. While direction is still null, all four direction flags are false.
            LazyListScrollingState(
                // At top when first item is visible and we're scrolled to the very top
                listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0,

                // At bottom when last item is visible and that item is the last one in the list
                lastVisibleItem?.index == listState.layoutInfo.totalItemsCount - 1,

                // Direction is determined by the most recent scroll change
                isScrollingUp.value == true,
                isScrollingUp.value == true && listState.isScrollInProgress,

                isScrollingUp.value == false,
                isScrollingUp.value == false && listState.isScrollInProgress
            )
        }
    }
}
