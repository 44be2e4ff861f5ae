/*
 * Exposes the navigation container's resource id as a single static constant.
 */
package app.navigation;

import com.allator.probuild.R;

public abstract class ActionIds {
   public static final int containerId = R.id.navigation_container;
}
