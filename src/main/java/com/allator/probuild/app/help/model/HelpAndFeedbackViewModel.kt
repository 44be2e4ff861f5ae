/*
 * Builds a FeedbackService for the session's user and subscribes to it as soon as the ViewModel is
 * created, posting each FeedbackItem into result. The function returned by subscribe is called in
 * onCleared to end the subscription.
 */
package com.allator.probuild.app.help.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import c9.SessionManager

import app.di.DependencyProvider

import o8.post
import o8.toIdentity

import wg.FeedbackService

import xg.FeedbackItem

class HelpAndFeedbackViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider
) : ViewModel() {
    private val feedbackService = FeedbackService(dependencyProvider, users.user.toIdentity())

    val result: LiveData<FeedbackItem> = MutableLiveData()
    private val subscription = feedbackService.subscribe { result.post(it) }

    override fun onCleared() {
        subscription()
    }
}
