/*
 * Loads the androidx.graphics.path native library when this class is first initialized.
 */
package app.graphics

abstract class PathNativeLoader {
    private companion object {
        init {
            System.loadLibrary("androidx.graphics.path")
        }
    }
}
