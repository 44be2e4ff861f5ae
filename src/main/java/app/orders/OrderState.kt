package app.orders

/** An order's state as OrdersController derives it from the stored order. */
enum class OrderState { INVALID, ACTIVE, PENDING, IN_BILLING_RETRY, EXPIRED }
