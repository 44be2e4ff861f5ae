package app.orders

/** The plan that an order's time period gives; UNKNOWN where it names none. */
enum class ProductType { UNKNOWN, PRO_TRIAL, PRO_MONTHLY, PRO_YEARLY }
