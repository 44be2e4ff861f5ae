package app.ui.animation

import androidx.compose.ui.Alignment
import r.I_2

/**
 * The size lambda has no content equality, so a new lambda makes two otherwise equal values
 * unequal.
 */
public data class ChangeSize(
  val alignment: Alignment,
  val size: (Int) -> Int,
  val animationSpec: I_2<Int>,
  val clip: Boolean,
)
