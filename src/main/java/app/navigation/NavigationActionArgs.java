/*
 * Pairs a navigation action id with the argument Bundle sent with it.
 */
package app.navigation;

import android.os.Bundle;

public interface NavigationActionArgs {
   int getActionId();

   Bundle getArguments();
}
