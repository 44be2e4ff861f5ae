package app.help.data

/**
 * What the help and feedback screen shows: its title and the support contacts as the action URLs
 * that IntentLauncher starts (tel:, mailto: with its subject, https:).
 */
data class HelpContent(
    val title: String,
    val phone: String,
    val email: String,
    val website: String,
)
