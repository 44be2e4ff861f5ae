package app.ui.animation

/**
 * Holds the fade, slide, size change and scale to apply, whether the item is held, and a map of
 * animated effects.
 */
public data class TransitionData(
  public val fade: Fade? = null,
  public val slide: Slide? = null,
  public val changeSize: ChangeSize? = null,
  public val scale: Scale? = null,
  public val hold: Boolean = false,
  public val effectsMap: Map<String, Any> = mapOf(),
)
