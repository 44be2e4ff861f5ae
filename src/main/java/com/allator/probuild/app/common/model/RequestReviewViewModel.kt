/*
 * Wraps a ReviewController: requestReview starts the review flow through the controller's actions,
 * and each ReviewEvent the controller emits is posted to resultsLiveData.
 */
package com.allator.probuild.app.common.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.DependencyProvider
import extensions.post
import review.ReviewController
import reviewevents.ReviewEvent

/**
 * start flow with [requestReview]
 */
class RequestReviewViewModel(
    dependencyProvider: DependencyProvider
) : ViewModel() {

    val resultsLiveData: LiveData<ReviewEvent> = MutableLiveData()

    private val reviewController = ReviewController(dependencyProvider)
    /**
     * This is kept so that onCleared can stop the controller from posting after the ViewModel is
     * cleared.
     */
    private val unsubscribe = reviewController.observe(resultsLiveData::post)

    fun requestReview() = reviewController.actions.requestReview()

    override fun onCleared() = unsubscribe()
}
