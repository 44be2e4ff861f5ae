package app.orders

/** Where an order came from. */
enum class OrderSource { APPLE, GOOGLE, TRIAL }
