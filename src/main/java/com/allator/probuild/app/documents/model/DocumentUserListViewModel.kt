/*
 * Exposes a DocumentUserPresenter's list results to the UI as LiveData. The presenter is built for
 * the current session user, and its listener is subscribed during construction and posts each
 * ListViewData to results. search, refresh and loadMore forward to the presenter's controller, and
 * onCleared calls the disposer from subscribe.
 */
package com.allator.probuild.app.documents.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import c9.SessionManager
import app.di.DependencyProvider
import o8.EventPoster
import o8.UserMapper
import of.DocumentUserPresenter
import of.ListListener
import vf.ListViewData

class DocumentUserListViewModel(
    users: SessionManager, dependencyProvider: DependencyProvider
) : ViewModel() {

    private val listener: ListListener = object : ListListener {
        override fun onViewData(viewData: ListViewData) {
            EventPoster.post(results, viewData)
        }
    }

    private val presenter = DocumentUserPresenter(dependencyProvider, UserMapper.toUserIdentity(users.getUser()))

    /**
     * Kept so onCleared can detach the listener that was subscribed here.
     */
    private val disposeAction = presenter.subscribe(listener)

    val results: LiveData<ListViewData> = MutableLiveData()

    fun search(searchQuery: String) = presenter.controller.search(searchQuery)

    fun refresh() = presenter.controller.refresh()

    fun loadMore() = presenter.controller.loadMore()

    override fun onCleared() {
        disposeAction()
    }

}
