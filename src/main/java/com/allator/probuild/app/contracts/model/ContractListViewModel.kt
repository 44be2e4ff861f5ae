/*
 * Loads the current user's contracts into a ContractListState for the contract list screen. The
 * init block posts a loading state whose title depends on whether the screen was opened for
 * selection. The TeamListLoader then maps each contract through buildListItem and posts the loaded
 * list together with its empty-state texts. onCleared closes the repository and ends the load
 * subscription.
 */
package com.allator.probuild.app.contracts.model

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.allator.probuild.R
import com.allator.probuild.app.contracts.ui.ContractListArgs
import contractdata.Contract
import contractdata.ContractsRepository
import contractlist.ContractItem
import contractlist.ContractListState
import database.DataService
import emptystate.EmptyState
import extensions.post
import extensions.toArgs
import livedata.TeamListLoader
import app.database.UserSessionManager

class ContractListViewModel(
    application: Application,
    users: UserSessionManager,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val appContext: Application = application

    val contractsState: LiveData<ContractListState> = MutableLiveData()

    private val contractsRepository =
        ContractsRepository(DataService.create(users.getCurrentUser()))

    /**
     * Assigned in init. Kotlin runs initializers in declaration order, so this is set before the
     * loader below starts and can serve as its fallback.
     */
    private val initialState: ContractListState

    init {

        val args = ContractListArgs.create(savedStateHandle.toArgs())

        initialState = ContractListState(
            isLoaded = false,
            isEmpty = false,
            isListLoading = true,
            title = if (args.isSelecting) {
                appContext.getString(R.string.title_contract_select)
            } else {
                appContext.getString(R.string.title_contracts)
            },
            listItems = listOf(),
            emptyState = null
        )
        contractsState.post(initialState)
    }

    /**
     * Falls back to initialState when contractsState holds no value yet. The empty-state texts are
     * attached on every load, while isEmpty records whether the list has no contracts.
     */
    private val unsubscribe = TeamListLoader(
        contractsRepository,
        ::buildListItem
    ).load { contracts: List<ContractItem> ->
        contractsState.post(
            (contractsState.value ?: initialState).copy(
                isLoaded = true,
                isEmpty = contracts.isEmpty(),
                listItems = contracts,
                emptyState = EmptyState(
                    false,
                    appContext.getString(R.string.contracts_empty_message),
                    appContext.getString(R.string.contracts_empty_description),
                    appContext.getString(R.string.button_text_create)
                )
            )
        )
    }

    private fun buildListItem(key: String, contract: Contract) = ContractItem(
        isActive = contract.isActive,
        contractID = key,
        contractName = contract.name,
        contractDescription = contract.description,
        contractDefaultRateIndicator = when {
            // The first true flag wins, so hasBothDefaults takes precedence over the
            // single-default flags, and a contract with none of them gets a null indicator.
            contract.hasBothDefaults -> appContext.getString(R.string.contract_defaults_list_indicator_both)
            contract.hasEstimateDefault -> appContext.getString(R.string.contract_defaults_list_indicator_estimate)
            contract.hasInvoiceDefault -> appContext.getString(R.string.contract_defaults_list_indicator_invoice)
            else -> null
        }
    )

    override fun onCleared() {
        contractsRepository.close()
        unsubscribe()
    }
}
