package app.environment



/**
 * Centralized environment configuration.
 */
class EnvironmentConfig(
    private val environmentApi: EnvironmentApi,
) {
    /**
     * Returns the backend host based on current build environment.
     * Uses the API's backend host override if set, otherwise uses environment-based defaults.
     */
    fun getBackendHost(): String =
        environmentApi.backendHostOverride() ?: when (getEnvironment()) {
            // The override short-circuits this when, so an unrecognized environment name throws
            // here only when no override is set.
            Environment.Development -> "backend.develop.product.example"
            Environment.Staging -> "backend.staging.product.example"
            Environment.Production -> "backend.main.product.example"
        }

    /**
     * Returns the portal URL for web links based on current environment.
     */
    fun getPortalUrl(): String =
        when (getEnvironment()) {
            // Unlike the backend host, this ignores the override and throws for any unrecognized
            // environment name.
            Environment.Development -> "https://dev.product.example"
            Environment.Staging -> "https://staging.product.example"
            Environment.Production -> "https://portal.product.example"
        }

    /**
     * Returns the main site URL.
     */
    fun getSiteUrl(): String = "https://product.example"

    /**
     * Returns the current environment type based on the environment name.
     */
    fun getEnvironment(): Environment =
        when (environmentApi.environmentName()) {
            "probuild-dev" -> Environment.Development
            "probuild-staging" -> Environment.Staging
            "probuild-prod" -> Environment.Production
            else -> throw IllegalStateException("Unsupported environment: ${environmentApi.environmentName()}")
        }

    /**
     * Returns true if no backend host override is set.
     */
    fun isUsingDefaultHost(): Boolean =
        environmentApi.backendHostOverride() == null


    /**
     * Returns the download URL.
     */
    fun getDownloadUrl(): String = "${getSiteUrl()}/download"

    /**
     * Sealed, so the when expressions above stay exhaustive without an else branch; adding an
     * environment forces each to be updated.
     */
    sealed class Environment {
        data object Development : Environment()

        data object Staging : Environment()

        data object Production : Environment()
    }
}
