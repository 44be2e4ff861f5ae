package app.layout

import drawscope.ContentDrawScope
import unit.Density
import unit.LayoutDirection

/** Density, size and layout direction available while building a cached drawing. */
class DensityScope : Density {
  /**
   * Starts empty; density, fontScale, size and layoutDirection all read whatever params are
   * current.
   */
  internal var cacheParams: BuildDrawCacheParams = EmptyBuildDrawCacheParams
  internal var drawResult: DrawResult? = null
  internal var contentDrawScope: ContentDrawScope? = null
  internal var provider: (() -> Any?)? = null

  override val density: Float
    get() = cacheParams.density.density

  override val fontScale: Float
    get() = cacheParams.density.fontScale

  val size
    get() = cacheParams.size

  val layoutDirection: LayoutDirection
    get() = cacheParams.layoutDirection

  /** Draws [block] first and the content on top of it. */
  fun drawBehindContent(block: ContentDrawScope.() -> Unit): DrawResult = drawWithContent {
    // The block draws first so the content paints over it.
    block()
    drawContent()
  }

  /**
   * Also stores the result in drawResult, so the last call wins.
   */
  fun drawWithContent(block: ContentDrawScope.() -> Unit): DrawResult =
    DrawResult(block).also { drawResult = it }
}
