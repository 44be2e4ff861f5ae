package app.document.edit

import app.files.FileReference2

abstract class PaymentEditRouteParser {

    companion object {
        fun parseRoute(
            fileSyntaxCompanion: FileReference2.FileReferenceCompanion,
            route: String
        ): FileReference2? {
            return parseRouteOrNull(fileSyntaxCompanion, route)
        }

        private fun parseRouteOrNull(
            fileSyntaxCompanion: FileReference2.FileReferenceCompanion,
            route: String,
        ): FileReference2.EltaTecElementReference? {
            val alignedRoute = route
                .let {
                    // One leading slash is dropped so segment indexes start at the first name.
                    if (it.startsWith("/")) it.substring(1) else it
                }
            // Keys sit at fixed segment positions; missing segments become empty
            val splitPath = alignedRoute.split("/")
            val accountKey = splitPath.getOrNull(1).orEmpty()
            val detailsKey = splitPath.getOrNull(3).orEmpty()
            val documentKey = splitPath.getOrNull(5).orEmpty()
            val paymentKey = splitPath.getOrNull(8).orEmpty()

            val elementRef = FileReference2.EltaTecElementReference(
                accountKey,
                detailsKey,
                documentKey,
                paymentKey,
            )
            // Accepted only when the path rebuilt from the keys equals the trimmed route exactly;
            // extra, missing or misplaced segments give null.
            return if (alignedRoute == elementRef.toPath()) elementRef else null
        }
    }
}
