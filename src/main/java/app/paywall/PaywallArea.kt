package app.paywall

/** Where the paywall shows: the general one, or on adding a user over the plan's limit. */
enum class PaywallArea { General, UserAdd }
