/*
 * Result of a sync, either Success with the inputs behind creates and updates, or a Failure
 * subtype.
 */
package app.sync

sealed interface SyncResult {
    data class Success(val createsFrom: List<Any>, val updatesFrom: List<Any>) : SyncResult
    sealed interface Failure : SyncResult {
        class Unsuccessful : Failure
    }
}
