/*
 * Turns form edits and commands into actions on the live instance. Each method passes addAction a
 * lambda that takes the localized state and the ClientFormViewModel. The setters only forward a
 * value. saveClient and deleteClient also report their outcome to every observer and take their
 * failure texts from the localized locale.
 */
package app.client

import app.client2.AddressLocationData
import app.clientlist.ClientFormViewModel
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import localize.LocalizedState

/**
 * Every observer in eventObserverStore must be a CheckoutCallbacks, because saveClient and
 * deleteClient cast each one to it.
 */
internal class ClientProfileEditor(
    private val liveInstance: ScopedStateHolder<LocalizedState, ClientFormViewModel>,
    private val eventObserverStore: ObserverSet<Any?>,
) {
    /**
     * The setter runs only when the queued lambda is invoked, not during this call.
     */
    fun updateName(name: String) = liveInstance.addAction {
            _: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.setName(name)
    }

    /**
     * latitude and longitude may each be null and are passed unchanged as lat and lng;
     * clearAddress removes the whole location instead.
     */
    fun updateAddress(address: String, latitude: Double?, longitude: Double?) = liveInstance.addAction {
            _: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.setLocation(
            AddressLocationData(
                address = address,
                lat = latitude,
                lng = longitude,
            )
        )
    }

    fun updateMobilePhone(mobilePhone: String) = liveInstance.addAction { _: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.setMobilePhone(mobilePhone)
    }

    fun updateHomePhone(homePhone: String) = liveInstance.addAction { _: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.setHomePhone(homePhone)
    }

    fun updateEmail(email: String) = liveInstance.addAction { _: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.setEmail(email)
    }

    fun updateNotes(notes: String) = liveInstance.addAction { _: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.setNotes(notes)
    }

    /**
     * Saves the form. A saved client (saveAndGetKey gives its key) tells the callbacks it
     * succeeded, hands a new client's key and location on, and ends the form; an unsaved one (an
     * empty name or a failed write) sends the save-failed text.
     */
    fun saveClient() = liveInstance.addAction { localized: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.saveAndGetKey()?.let { clientKey ->
            eventObserverStore.forEachCallback { callbacks ->
                (callbacks as CheckoutCallbacks).onSuccess()
            }

            // Only a form that began as new sends onLocation, so the observers get the new key and
            // its place; an edited client goes straight to onFormEvent.
            if (viewModel.isStartedAsNew) {
                // These values are read from viewModel.location after the save, so without a
                // location all three are null.
                eventObserverStore.forEachCallback { callbacks ->
                    (callbacks as CheckoutCallbacks).onLocation(
                        clientKey = clientKey,
                        address = viewModel.location?.address,
                        latitude = viewModel.location?.lat,
                        longitude = viewModel.location?.lng,
                    )
                }
            }

            // The form ends last, after the key and address have been sent.
            eventObserverStore.forEachCallback { callbacks ->
                (callbacks as CheckoutCallbacks).onFormEvent()
            }
        } ?: eventObserverStore.forEachCallback { callbacks ->
            (callbacks as CheckoutCallbacks).onError(localized.locale.saveClientFailedMessage())
        }
    }

    /**
     * Deletes the client (the form view model's deleteClient); a failed delete sends the
     * delete-failed text.
     */
    fun deleteClient() = liveInstance.addAction { localized: LocalizedState,
            viewModel: ClientFormViewModel ->
        if (viewModel.deleteClient()) {
            // A true result counts as success; no onFormEvent follows, unlike after a save.
            eventObserverStore.forEachCallback { callbacks ->
                (callbacks as CheckoutCallbacks).onSuccess()
            }
        } else {
            // A false result sends onFailure, not the onError used by saveClient.
            eventObserverStore.forEachCallback { callbacks ->
                (callbacks as CheckoutCallbacks).onFailure(localized.locale.deleteClientFailedMessage())
            }
        }
    }

    /**
     * Sends no callback.
     */
    fun reset() = liveInstance.addAction { _: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.reset()
    }

    /**
     * Clears the address and coordinates together by setting the location to null.
     */
    fun clearAddress() = liveInstance.addAction { _: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.setLocation(null)
    }

    /**
     * This sets isNewClient, a separate property from the isStartedAsNew that saveClient checks.
     */
    fun markNewClient() = liveInstance.addAction { _: LocalizedState,
            viewModel: ClientFormViewModel ->
        viewModel.isNewClient = true
    }
}
