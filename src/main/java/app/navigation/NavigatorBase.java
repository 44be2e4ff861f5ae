/*
 * An abstract CollectionNavType that passes its flag upward and leaves empty-collection creation
 * and value serialization to subclasses.
 */
package app.navigation;

import java.util.List;

public abstract class NavigatorBase extends androidx.navigation.CollectionNavType {
   public NavigatorBase(boolean enabled) {
      super(enabled);
   }

   public abstract Object emptyCollection();

   public abstract List serializeAsValues(Object state);
}
