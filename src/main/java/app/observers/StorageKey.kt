/*
 * Names the keys for stored values: fixed keys use their own name, while the document keys add the
 * document type and team key so each team and type gets its own entry.
 */
package app.observers

sealed class StorageKey(val name: String) {
    data object AuthDeviceToken : StorageKey("AuthDeviceToken")
    data object LastReviewRequestedDate : StorageKey("LastReviewRequestedDate")
    data object AuthDeviceKey : StorageKey("AuthDeviceKey")
    data object AuthUserKey : StorageKey("AuthUserKey")
    /**
     * With type invoice and team t1 this gives DocumentIncludeProjectNameinvoice_t1, with no
     * underscore after the prefix.
     */
    data class DocumentIncludeProjectName(val teamKey: String, val documentType: String) :
        StorageKey("DocumentIncludeProjectName" + "" + "${documentType}_$teamKey")

    data class DocumentIncludeClientSignature(val teamKey: String, val documentType: String) :
        StorageKey("DocumentIncludeClientSignature" + "_" + "${documentType}_$teamKey")

    data class DocumentHideSubtotalColumn(val teamKey: String, val documentType: String) :
        StorageKey("DocumentHideSubtotalColumn" + "_" + "${documentType}_$teamKey")

}
