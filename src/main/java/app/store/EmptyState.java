/*
 * Single shared StoreState built with version -1 and a null second argument.
 */
package app.store;

public final class EmptyState extends StoreState {
   public static final EmptyState INSTANCE = new EmptyState();

   private EmptyState() {
      super(-1, null);
   }
}
