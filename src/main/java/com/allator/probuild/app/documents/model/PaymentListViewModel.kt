/*
 * Turns the document key from the saved navigation arguments, plus the mapped session user, into a
 * payment repository for that document, and mirrors each payment list it emits into
 * paymentsLiveData. The subscription opens in init and stays open until onCleared calls the
 * dispose function that observe returned.
 */
package com.allator.probuild.app.documents.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import session.SessionManager
import app.di.DependencyProvider
import arguments.DocumentArgs
import util.ArgsFactory
import util.post
import util.UserMapper
import repository.PaymentKey
import repository.PaymentRepository
import models.PaymentList

class PaymentListViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val paymentsLiveData: LiveData<PaymentList> = MutableLiveData()
    val documentKey: String
    private val repository: PaymentRepository
    private val disposeAction: () -> Unit

    init {
        val args = DocumentArgs.parse(ArgsFactory.create(savedStateHandle))
        documentKey = args.key

        // The session user is converted by UserMapper before the repository gets it.
        val user = users.user.let(UserMapper::map)
        repository = PaymentRepository(
            dependencyProvider,
            user = user,
            key = PaymentKey(documentKey)
        )
        disposeAction = repository.observe {
            paymentsLiveData.post(it)
        }
    }

    override fun onCleared() {
        disposeAction()
    }
}
