/*
 * An RGB color that kotlinx.serialization can encode, with a few preset shades offered through
 * companion getters.
 */
package app.model3

import kotlinx.serialization.Serializable

@Serializable
data class ColorViewData(
    val red: Int,
    val green: Int,
    val blue: Int
) {

  /**
   * The constructor does not check that each component lies in 0..255.
   */
  companion object {
    private val GREEN = ColorViewData(76, 175, 80)
    private val AMBER = ColorViewData(255, 193, 7)
    private val LIGHT_GRAY = ColorViewData(224, 224, 224)
    private val GRAY = ColorViewData(158, 158, 158)
    private val RED = ColorViewData(244, 67, 54)
    private val BLUE = ColorViewData(33, 150, 243)

    /**
     * Each getter returns one shared private instance instead of building a new value per call.
     */
    val amber get() = AMBER
    val blue get() = BLUE
    val lightGray get() = LIGHT_GRAY
    val gray get() = GRAY
    val green get() = GREEN
  }
}
