package clientlist

/** How the document preview's bar is drawn (DocumentPreviewBar): Standard hides its status banner and button icons. */
enum class ClientListMode { Standard }

/** The preview bar's display arguments. */
data class ClientListArgs(val mode: ClientListMode)
