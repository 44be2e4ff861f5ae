/*
 * Turns a route into an element reference, accepting it only when the reference's path reproduces
 * the route exactly.
 */
package app.document.edit

import app.files.FileReference

abstract class PaymentEditRouteParser {

    companion object {
        fun parseRoute(
            fileSyntaxCompanion: FileReference.Companion,
            route: String
        ): FileReference? {
            return parseRouteOrNull(fileSyntaxCompanion, route)
        }

        private fun parseRouteOrNull(
            fileSyntaxCompanion: FileReference.Companion,
            route: String,
        ): FileReference.EltaTecElementAnswer? {
            // A leading slash is removed first, so "/a/b" and "a/b" are parsed the same way.
            val alignedRoute = route
                .let {
                    if (it.startsWith("/")) it.substring(1) else it
                }
            // Keys sit at fixed segment positions; missing segments become empty
            val splitPath = alignedRoute.split("/")
            // For "s0/s1/s2/s3/s4/s5/s6/s7/s8", the keys are s1, s3, s5 and s8; the other segments
            // are not read here.
            val accountKey = splitPath.getOrNull(1).orEmpty()
            val detailsKey = splitPath.getOrNull(3).orEmpty()
            val documentKey = splitPath.getOrNull(5).orEmpty()
            val paymentKey = splitPath.getOrNull(8).orEmpty()

            val elementRef = FileReference.EltaTecElementAnswer(
                accountKey,
                detailsKey,
                documentKey,
                paymentKey,
            )
            // Segments that were filled in as empty, or extra segments, make the rebuilt path
            // differ from the route, which yields null.
            return if (alignedRoute == elementRef.path) elementRef else null
        }
    }
}
