package app.crypto

/**
 * Determines the "scope" of the key used for the operation.
 * For this client app, that's always the Device.
 */
sealed class KeyScope(private val name: String) {
    /**
     * For example, DeviceScope yields "Device-Public" and "Device-Private".
     */
    val publicName = "$name-Public"
    val privateName = "$name-Private"

    data object DeviceScope : KeyScope("Device")
}
