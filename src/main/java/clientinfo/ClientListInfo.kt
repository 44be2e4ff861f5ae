package clientinfo

import clientlist.ClientListArgs
import clientlist.ClientListMode

/** The display arguments that the preview bar takes by default. */
class ClientListInfo(val args: ClientListArgs)

/** The app draws the preview bar in the standard mode. */
fun currentClientListInfo() = ClientListInfo(ClientListArgs(ClientListMode.Standard))
