/*
 * Builds a crossfade from the target's current drawable to the result's drawable and applies it to
 * the target. The nested factory decides for each result whether a CrossFadeTransition is made at
 * all. transition() wraps both drawables in one CrossfadeDrawable and passes it to the target's
 * success or error callback, depending on the result type. The class and its factory both reject a
 * non-positive duration when they are constructed.
 */
package app.transition

import app.gif.DataSource
import drawable.CrossfadeDrawable
import request.Failure
import request.Result2
import request.Success

class CrossFadeTransition(
    private val target: DrawableOverlay,
    private val result: Result2,
    val durationMillis: Int,
    val preferExactIntrinsicSize: Boolean
) : Action {

    init {
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun transition() {
        // fadeStart is true for every failure and for a success whose isPlaceholderCached is
        // false. For example, a Success with a cached placeholder gives false.
        val transition = CrossfadeDrawable(
            start = target.drawable,
            end = result.drawable,
            scale = result.request.scale,
            durationMillis = durationMillis,
            fadeStart = result !is Success || !result.isPlaceholderCached,
            preferExactIntrinsicSize = preferExactIntrinsicSize,
        )

        when (result) {
            is Success -> target.onSuccess(transition)
            is Failure -> target.onError(transition)
        }
    }

    /** A [Action.Factory] implementation that crossfades iff the result's drawable comes from a source other than the memory cache. */
    class CrossFadeFactory(
        private val durationMillis: Int = 100,
        private val preferExactIntrinsicSize: Boolean = false
    ) : Action.Factory {

        init {
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        override fun create(target: DrawableOverlay, result: Result2): Action {
            return when {
                // Failures crossfade; memory-cache hits skip the crossfade and use the NONE
                // factory instead.
                result !is Success -> CrossFadeTransition(target, result, durationMillis, preferExactIntrinsicSize)
                result.dataSource == DataSource.MEMORY_CACHE -> Action.Factory.NONE.create(target, result)
                else -> CrossFadeTransition(target, result, durationMillis, preferExactIntrinsicSize)
            }
        }

        /**
         * Two factories are equal when their duration and size preference match, which keeps
         * equals consistent with hashCode below.
         */
        override fun equals(other: Any?) = this === other ||
                other is CrossFadeFactory &&
                durationMillis == other.durationMillis &&
                preferExactIntrinsicSize == other.preferExactIntrinsicSize

        override fun hashCode(): Int {
            // For example, durationMillis 100 with preferExactIntrinsicSize false gives 31 * 100 +
            // 1237 = 4337, because the JVM hash of false is 1237.
            var result = durationMillis
            result = 31 * result + preferExactIntrinsicSize.hashCode()
            return result
        }
    }
}
