/*
 * Supports sending a referral. The feature, built from the dependency provider and the session's
 * mapped user, emits send results into results. It also reports referral text through a listener
 * that pushes the text onto channel. Callers reach the feature's operations through service, and
 * onCleared drops both registrations.
 */
package com.allator.probuild.app.referral.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import c9.SessionManager
import cm.EventChannel
import cm.channel
import app.di.DependencyProvider
import o8.map
import o8.postEvent
import rh.ReferralFeature
import rh.ReferralListener
import rh.ReferralService
import sh.ReferralSendResult

class ReferralSendViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider
) : ViewModel() {

    private val listener = object : ReferralListener {
        override fun onReferralText(referralText: String) {
            // Reads channel when called, not when the listener is built, so it works even though
            // channel is declared further down.
            channel.send(referralText)
        }
    }

    val results: LiveData<ReferralSendResult> = MutableLiveData()
    val channel: EventChannel<String> = channel<String>(-1)

    private val feature = ReferralFeature(
        dependencyProvider,
        users.user.map()
    )
    private val unsubscribe = feature.observe { results.postEvent(it) }
    /**
     * Runs after channel is assigned, so text delivered during subscription finds channel already
     * set.
     */
    private val unsubscribeListener = feature.subscribe(listener)

    /**
     * Fetches the feature's service on each access instead of caching it.
     */
    val service: ReferralService
        get() = feature.service()

    override fun onCleared() {
        unsubscribe()
        unsubscribeListener()
    }

}
