/*
 * Runs an item search for the current user while the ViewModel lives. The service's filter comes
 * from navigation arguments read back out of saved state, each ItemsUpdate it emits is posted into
 * items, and search passes text to the service's query. The function returned by subscribe is
 * called in onCleared to end the subscription.
 */
package com.allator.probuild.app.items.model

import ah.ItemListFilter
import ah.ItemQuery
import ah.ItemSearchService

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import bh.ItemsUpdate

import app.database.UserSessionManager

import com.allator.probuild.app.items.ui.ItemListArgs

import app.di.DependencyProvider

import o8.post
import o8.toBundle
import o8.toIdentity

class ItemListViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
): ViewModel() {

    /**
     * The filter's selection mode is taken from the screen arguments, so a restored ViewModel
     * rebuilds the same filter.
     */
    private val searchService = run {
        val args = ItemListArgs.from(savedStateHandle.toBundle())
        ItemSearchService(dependencyProvider, users.currentUser.toIdentity(), ItemListFilter(args.selectionMode))
    }

    val items: LiveData<ItemsUpdate> = MutableLiveData()
    private val subscription = searchService.subscribe { items.post(it) }

    /**
     * The cast throws ClassCastException if the service's query is not an ItemQuery.
     */
    fun search(text: String) = (searchService.query as ItemQuery).submit(text)

    override fun onCleared() {
        subscription()
    }

}
