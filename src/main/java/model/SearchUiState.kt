package model

/**
 * State of the place search: the typed query and its suggestions (with a flag while a search runs),
 * and the nearby addresses from location fixes (with a flag while location updates run).
 */
data class SearchUiState(
    val query: String,
    val isSearching: Boolean,
    val suggestions: List<ListEntry>,
    val isLocating: Boolean,
    val addresses: List<ListEntry>,
)
