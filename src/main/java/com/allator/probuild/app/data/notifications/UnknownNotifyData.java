/*
 * Concrete payload with no fields of its own, so only the base notification fields are available.
 */
package com.allator.probuild.app.data.notifications;

public class UnknownNotifyData extends NotifyData {

}
