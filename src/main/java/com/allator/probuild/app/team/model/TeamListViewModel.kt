/*
 * Shows the team list. A TeamListLoader feeds items that buildItem turns into
 * TeamListItemViewData, and each batch is posted into teamList as a new TeamListState derived from
 * the current one. The init block seeds an empty state, removeUser deletes session users by key,
 * and onCleared tears down the loader's disposables and its observer.
 */
package com.allator.probuild.app.team.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import c9.SessionManager
import ca.DisposableBag
import ca.TeamListItem
import d7.TeamListLoader
import o8.EventPoster
import v9.DataService
import xa.TeamListItemViewData
import xa.TeamListState

class TeamListViewModel (private val users : SessionManager) : ViewModel() {

    private val disposables : DisposableBag = DisposableBag()

    val teamList : LiveData<TeamListState> = MutableLiveData()
    private val unsubscribe : () -> Unit

    init {
        // The loader passes a key along with each item; only the item is needed here
        unsubscribe = TeamListLoader(disposables , { _, value -> buildItem(value) })
            .observe {EventPoster.post(teamList, teamList.value?.withItems(true , it))}
        // Seeds the state that each loader update extends through withItems. While teamList holds
        // no value, the safe call yields null instead.
        EventPoster.post(teamList, TeamListState(false, emptyList()))
    }

    private fun buildItem (teamListItem : TeamListItem) : TeamListItemViewData {
        return TeamListItemViewData(
            teamListItem.isEnabled ,
            teamListItem.team.teamKey,
            teamListItem.team.userKey,
            DataService.teamReference(team = teamListItem.team).reference.path,
            teamListItem.name,
            teamListItem.description,
            teamListItem.team.userKey == users.user?.userKey,
            teamListItem.team.teamDataEncryptor
        )
    }

    /**
     * Deletes the first session user whose userKey matches and returns true. For an unknown key
     * nothing is deleted and the result is false.
     */
    fun removeUser (userKey : String) : Boolean {
        return users.userList.find { it.userKey == userKey }?.let {
            users.deleteUser(it)
            true
        } ?: false
    }

    override fun onCleared() {
        disposables.dispose()
        unsubscribe()
    }
}
