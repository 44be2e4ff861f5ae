package app.search

/**
 * The item list's options (named by ItemSearchViewModel, not in the tree): enabled is the
 * screen's selecting mode, which switches the mapper's title.
 */
data class SearchState(val enabled: Boolean)
