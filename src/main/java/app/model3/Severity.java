/*
 * Three levels declared as INFO, WARNING, ERROR. Their ordinal values follow this order.
 */
package app.model3;

public enum Severity {
	INFO,
	WARNING,
	ERROR
}
