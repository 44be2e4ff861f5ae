package app.welvanex

/**
 * The business profile's state, as WelvaNexViewModel publishes it and the profile's mappers read
 * it: the same snapshot as TeamProfileResult.
 */
typealias BusinessViewState = TeamProfileResult
