/*
 * Measures each child with the incoming constraints, places them all at the top-left corner, and
 * sizes the layout to the largest child width and height. The same bounds are written into the
 * state's scrollRange value. Once a lookahead pass has run, only later lookahead passes write it,
 * so ordinary passes cannot overwrite the lookahead size. Each intrinsic size is the maximum over
 * the children, or 0 when there are none.
 */
package app.ui.animation

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize

private class RowMeasurePolicy(
  private val state: RowState,
) : MeasurePolicy {

  override fun IntrinsicMeasureScope.minIntrinsicWidth(
    measurables: List<IntrinsicMeasurable>,
    heights: Int,
  ): Int {
    return measurables.maxOfOrNull { it.minIntrinsicWidth(heights) } ?: 0
  }

  override fun IntrinsicMeasureScope.maxIntrinsicWidth(
    measurables: List<IntrinsicMeasurable>,
    height: Int,
  ): Int {
    return measurables.maxOfOrNull { it.maxIntrinsicWidth(height) } ?: 0
  }

  override fun IntrinsicMeasureScope.minIntrinsicHeight(
    measurables: List<IntrinsicMeasurable>,
    widths: Int,
  ): Int {
    return measurables.maxOfOrNull { it.minIntrinsicHeight(widths) } ?: 0
  }

  override fun IntrinsicMeasureScope.maxIntrinsicHeight(
    measurables: List<IntrinsicMeasurable>,
    width: Int,
  ): Int {
    return measurables.maxOfOrNull { it.maxIntrinsicHeight(width) } ?: 0
  }

  // Once a lookahead pass has run, only lookahead passes update the size
  private var wasLookahead = false

  override fun MeasureScope.measure(
    measurables: List<Measurable>,
    constraints: Constraints,
  ): MeasureResult {
    // Every child gets the full constraints rather than a share of them, because the children
    // overlap instead of sitting side by side.
    val placeables = measurables.map { it.measure(constraints) }
    // Width and height are maximised separately, so children of 30x10 and 20x40 give 30x40, and no
    // children give 0x0.
    val bounds =
      IntSize(
        width = placeables.maxOfOrNull { it.width } ?: 0,
        height = placeables.maxOfOrNull { it.height } ?: 0,
      )
    if (isLookingAhead) {
      wasLookahead = true
      state.scrollRange().value = bounds
    } else if (!wasLookahead) {
      state.scrollRange().value = bounds
    }
    return layout(bounds.width, bounds.height) {
      placeables.forEach { placeable ->
        placeable.placeRelative(0, 0)
      }
    }
  }
}
