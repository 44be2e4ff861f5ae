package app.instance.view

/**
 * The name under which mappers and presenters are handed to a screen as its view provider
 * (an InstanceViewBinder is returned as one); it is the same type as InstanceViewProvider.
 */
typealias BillingClient = InstanceViewProvider
