package app.navigation;

public abstract class ActionIds {
   /**
    * This is a compile-time constant, so callers inline it. Changing it requires recompiling them.
    */
   public static final int containerId = 2131296906;
}
