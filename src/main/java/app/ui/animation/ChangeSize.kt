/*
 * Bundles an alignment, an Int-to-Int size function, an Int animation spec and a clip flag.
 */
package app.ui.animation

import androidx.compose.ui.Alignment
import androidx.compose.animation.core.FiniteAnimationSpec

public data class ChangeSize(
  val alignment: Alignment,
  val size: (Int) -> Int,
  val animationSpec: FiniteAnimationSpec<Int>,
  val clip: Boolean,
)
