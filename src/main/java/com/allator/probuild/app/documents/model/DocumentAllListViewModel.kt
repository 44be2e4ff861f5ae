/*
 * Exposes a DocumentAllPresenter's list results to the UI as LiveData. The presenter is built for
 * the current session user, and its listener is subscribed once while the ViewModel is being
 * constructed. search, refresh and loadMore forward to the presenter's controller, whose results
 * come back through the listener into results, and onCleared calls the disposer that subscribe
 * returned.
 */
package com.allator.probuild.app.documents.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import c9.SessionManager
import app.di.DependencyProvider
import o8.EventPoster
import o8.UserMapper
import of.DocumentAllPresenter
import of.ListListener
import vf.ListViewData

class DocumentAllListViewModel(
    users: SessionManager, dependencyProvider: DependencyProvider
) : ViewModel() {

    private val listener: ListListener = object : ListListener {
        override fun onViewData(viewData: ListViewData) {
            EventPoster.post(results, viewData)
        }
    }

    private val presenter =
        DocumentAllPresenter(dependencyProvider, UserMapper.toUserIdentity(users.getUser()))

    /**
     * The disposer returned by subscribe is kept so onCleared can detach the listener.
     */
    private val disposeAction = presenter.subscribe(listener)

    val results: LiveData<ListViewData> = MutableLiveData()

    fun search(searchQuery: String) {
        presenter.controller.search(searchQuery)
    }

    fun refresh() = presenter.controller.refresh()

    fun loadMore() = presenter.controller.loadMore()

    override fun onCleared() {
        disposeAction()
    }

}
