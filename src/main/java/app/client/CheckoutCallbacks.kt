package app.client

/**
 * Callbacks from the client screens' operations (saving a client, a looked-up location, a
 * purchase, a form reset). Each listener overrides only the ones it handles.
 */
interface CheckoutCallbacks {
    fun onSaved() {}

    fun onLocation(clientKey: String, address: String?, longitude: Double?, latitude: Double?) {}

    fun onPurchase(clientKey: String, plan: String?, monthlyRate: Double?, monthlyExtraUserRate: Double?) {}

    fun onSuccess() {}

    fun onError(message: String) {}

    fun onFailure(message: String) {}

    fun onCancel(message: String) {}

    fun onFormEvent() {}
}
