package app.client

import app.client2.AddressLocationData
import app.clientlist.ClientFormViewModel
import app.localization.LocalizedWriter
import app.observable.ObserverSet
import app.observe.ScopedStateHolder

/**
 * Every method only queues an action on liveInstance, so the view model changes when that action
 * runs, not at call time.
 */
internal class ClientProfileEditor(
    private val liveInstance: ScopedStateHolder,
    private val eventObserverStore: ObserverSet,
) {
    fun updateName(name: String) = liveInstance.addAction {
            _: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.setName(name)
    }

    /**
     * Null coordinates are stored as given, and the address text is kept either way.
     */
    fun updateAddress(address: String, latitude: Double?, longitude: Double?) = liveInstance.addAction {
            _: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.setLocation(
            AddressLocationData(
                address = address,
                latitude = latitude,
                longitude = longitude,
            )
        )
    }

    fun updateMobilePhone(mobilePhone: String) = liveInstance.addAction { _: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.setMobilePhone(mobilePhone)
    }

    fun updateHomePhone(homePhone: String) = liveInstance.addAction { _: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.setHomePhone(homePhone)
    }

    fun updateEmail(email: String) = liveInstance.addAction { _: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.setEmail(email)
    }

    fun updateNotes(notes: String) = liveInstance.addAction { _: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.setNotes(notes)
    }

    /**
     * A non-null message from saveAndGetErrorMessage takes the first branch; a null one only sends
     * the home-phone text.
     */
    fun refreshContactInfo() = liveInstance.addAction { localizedWriter: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.saveAndGetErrorMessage()?.let { errorMessage ->
            eventObserverStore.forEachCallback { callbacks ->
                callbacks.setPrimaryContact(
                    localizedWriter.locale.run {
                        if (viewModel.isStartedAsNew) newClientEmail else existingClientEmail
                    },
                )
            }

            // Address callbacks fire only for forms started as new, and each location field may be
            // null.
            if (viewModel.isStartedAsNew) {
                eventObserverStore.forEachCallback { callbacks ->
                    callbacks.setAddress(
                        errorMessage = errorMessage,
                        address = viewModel.location?.address,
                        latitude = viewModel.location?.latitude,
                        longitude = viewModel.location?.longitude,
                    )
                }
            }

            // clear() runs last, after the contact and address values have been sent.
            eventObserverStore.forEachCallback { callbacks ->
                callbacks.clear()
            }
        } ?: eventObserverStore.forEachCallback { callbacks ->
            callbacks.setHomePhone(
                localizedWriter.locale.run {
                    if (viewModel.isStartedAsNew) newClientHomePhone else existingClientHomePhone
                },
            )
        }
    }

    /**
     * saveClient's result picks the text: true sends mobileNumber as the primary contact, false
     * sends homeNumber.
     */
    fun refreshPrimaryContact() = liveInstance.addAction { localizedWriter: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        if (viewModel.saveClient()) {
            eventObserverStore.forEachCallback { callbacks ->
                callbacks.setPrimaryContact(localizedWriter.locale.mobileNumber)
            }
        } else {
            eventObserverStore.forEachCallback { callbacks ->
                callbacks.setHomePhone(localizedWriter.locale.homeNumber)
            }
        }
    }

    fun resetPreferences() = liveInstance.addAction { _: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.reset()
    }

    /**
     * Afterwards location is null, so later address callbacks get null fields.
     */
    fun clearAddress() = liveInstance.addAction { _: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.setLocation(null)
    }

    fun setPreferredFlag() = liveInstance.addAction { _: LocalizedWriter,
            viewModel: ClientFormViewModel ->
        viewModel.setNewClient(true)
    }
}
