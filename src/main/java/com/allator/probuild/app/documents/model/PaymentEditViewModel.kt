/*
 * Runs a PaymentEditPresenter for the payment whose keys are read from the SavedStateHandle. It
 * gives the presenter a SavedStateApiClient over the same handle. View states are posted to
 * viewStateLive, and presenter messages are split into two conflated channels: one for error text
 * and one for success signals. Both subscriptions are made in init, and onCleared calls their
 * disposers.
 */
package com.allator.probuild.app.documents.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import c9.SessionManager
import com.allator.probuild.app.common.model.api.SavedStateApiClient
import app.di.DependencyProvider
import j8.PaymentArgs
import kotlinx.coroutines.channels.Channel
import o8.ArgsFactory
import o8.EventPoster
import o8.UserMapper
import of.PaymentEditListener
import of.PaymentEditParams
import of.PaymentEditPresenter
import of.PaymentState
import vf.PaymentViewState

class PaymentEditViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val viewStateLive: LiveData<PaymentViewState> = MutableLiveData()

    /**
     * CONFLATED keeps only the newest unreceived element, so trySend is not rejected for lack of
     * buffer room. If two errors arrive before the collector reads, only the second is delivered.
     */
    val errorMessages: Channel<String> = Channel(Channel.CONFLATED)
    val successEvents: Channel<Boolean> = Channel(Channel.CONFLATED)

    private val paymentKey: String
    private val paymentDefinitionKey: String
    private val paymentEditor: PaymentEditPresenter
    private val disposeViewState: () -> Boolean
    private val disposeErrors: () -> Boolean

    /**
     * The keys must be read before the presenter is built, because its params need them.
     * viewStateLive is declared above init so the state callback can post to it.
     */
    init {

        // read the arguments from the saved state
        val args = PaymentArgs.from(
            ArgsFactory.fromSavedState(
                savedStateHandle
            )
        )

        this.paymentKey = args.paymentKey
        this.paymentDefinitionKey = args.paymentDefinitionKey

        val savedStateApi = SavedStateApiClient(savedStateHandle)
        val owner = UserMapper.toUserIdentity(users.getUser())

        paymentEditor = PaymentEditPresenter(
            dependencyProvider, savedStateApi, owner, PaymentEditParams(
                this.paymentKey, this.paymentDefinitionKey
            )
        )

        disposeViewState = paymentEditor.subscribeViewState { state ->
            EventPoster.post(viewStateLive, state)
        }

        disposeErrors = paymentEditor.subscribeMessages(listener = object :
            PaymentEditListener {
            override fun onSuccess() {
                successEvents.trySend(true)
            }

            override fun onError(message: String) {
                errorMessages.trySend(message)
            }

            override fun onFailure(message: String) {
                // Failures go into the same channel as errors, so consumers cannot tell the two
                // apart.
                errorMessages.trySend(message)
            }

        })
    }

    /**
     * The cast throws if the presenter's current state is not a PaymentState.
     */
    val paymentState: PaymentState
        get() = paymentEditor.state as PaymentState

    override fun onCleared() {
        // The Boolean results of both disposers are ignored.
        disposeViewState()
        disposeErrors()
    }

}
