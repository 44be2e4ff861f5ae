package company.profile

/** How the business profile's screen is built; its view models turn streaming off. */
data class ProfileOptions(
    val isStreamingUi: Boolean,
)
