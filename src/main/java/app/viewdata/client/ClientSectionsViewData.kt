/*
 * Groups a client's information, address and other section view data.
 */
package app.viewdata.client

data class ClientSectionsViewData(
    val information: ClientInformationSectionViewData,
    val address: ClientAddressSectionViewData,
    val other: ClientOtherSectionViewData
)
