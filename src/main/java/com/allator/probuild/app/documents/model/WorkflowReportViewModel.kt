/*
 * Builds a report repository keyed by the session user's team key and a workflow key taken from
 * saved state. It then forwards each emitted WorkflowReport to reportLiveData until onCleared
 * calls the dispose function.
 */
package com.allator.probuild.app.documents.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import session.SessionManager
import app.di.DependencyProvider
import util.post
import repository.ReportKey
import repository.ReportRepository
import models.WorkflowReport

class WorkflowReportViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val reportLiveData: LiveData<WorkflowReport> = MutableLiveData()
    private val repository: ReportRepository
    private val disposeAction: () -> Unit

    init {
        // The workflow key must be supplied under this exact saved-state name; without it,
        // creating the view model throws.
        val workflowKey = savedStateHandle.get<String>("EXTRA_WORKFLOW_KEY")
            ?: throw IllegalStateException("workflowKey can't be null.")

        val teamKey = users.user.teamKey
        repository = ReportRepository(
            dependencyProvider,
            key = ReportKey(teamKey, workflowKey)
        )
        disposeAction = repository.observe {
            reportLiveData.post(it)
        }
    }

    override fun onCleared() {
        disposeAction()
    }
}
