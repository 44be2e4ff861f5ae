/*
 * Builds the team-switcher list. A LiveListMirror over the team-member collection maps each entry
 * to a row and pushes the mapped list into state, which starts as an unloaded empty list.
 * selectUser switches the session to a matching user, and onCleared closes the source before
 * running the disposer.
 */
package app.ui.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.database2.DatabasePaths
import app.events.TeamMemberCollection
import app.events.TeamMemberEntry
import app.gates.LiveListMirror
import app.ui2.setValueIfMutable
import com.allator.probuild.app.model.users.User
import app.team.TeamListItemViewData
import app.team.TeamListViewData

class TeamListViewModel(private val users: UserSessionManager) : ViewModel() {

    private val teamSource = TeamMemberCollection(users)

    val state: LiveData<TeamListViewData> = MutableLiveData()

    private val disposer: () -> Unit

    init {
        disposer = LiveListMirror(teamSource) { id, value -> mapTeam(id, value as TeamMemberEntry) }
            .observeList { onTeamsLoaded(it.filterIsInstance<TeamListItemViewData>()) }
        state.setValueIfMutable(TeamListViewData(false, emptyList()))
    }

    private fun mapTeam(id: String, value: TeamMemberEntry): TeamListItemViewData {
        return buildTeamItem(value)
    }

    private fun onTeamsLoaded(list: List<TeamListItemViewData>) {
        val current = state.value

        // copy keeps the other fields of the current state; if state has no value yet, this update
        // is skipped.
        val newState = current?.copy(
            loaded = true,
            items = list
        )
        newState?.let { state.setValueIfMutable(it) }
    }

    private fun buildTeamItem(entry: TeamMemberEntry): TeamListItemViewData {

        val loaded = entry.isLoaded

        val teamKey = entry.user.teamKey
        val userKey = entry.user.userKey

        val logoPath = DatabasePaths.forDocuments(entry.user).logoResource()

        return TeamListItemViewData(
            loading = !loaded,
            teamKey = teamKey,
            userKey = userKey,
            logoPath = logoPath.path,
            teamName = entry.teamName,
            userName = entry.displayName,
            isCurrentUser = entry.user.userKey == users.currentUser?.userKey,
            dataEncryptor = entry.user.teamDataEncryptor
        )

    }

    fun selectUser(userKey: String): Boolean {
        // Only User entries are searched, and the first key match wins.
        val user = users.users.filterIsInstance<User>().firstOrNull { it.userKey == userKey }
        if (user != null) {
            users.switchUser(user)
            return true
        }
        // An unknown key leaves the session unchanged.
        return false
    }

    override fun onCleared() {
        teamSource.close()
        disposer()
    }
}
