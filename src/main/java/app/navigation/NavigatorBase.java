package app.navigation;

import java.util.List;

public abstract class NavigatorBase extends androidx.navigation.n_2 {
   public NavigatorBase(boolean enabled) {
      super(enabled);
   }

   /**
    * Both methods use Object, so implementations cast the state themselves.
    */
   public abstract Object createState();

   public abstract List createBackStack(Object state);
}
