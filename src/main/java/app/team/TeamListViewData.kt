package app.team

/**
 * The team list: loaded once the businesses' entries have been read.
 */
data class TeamListViewData(
    val loaded: Boolean,
    val items: List<TeamListItemViewData>,
)
