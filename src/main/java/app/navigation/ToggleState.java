/*
 * Holds two flags: pending can be set, but enabled has only a getter and stays false.
 */
package app.navigation;

public final class ToggleState {
   private boolean pending;
   private boolean enabled;

   public final boolean getPending() {
      return this.pending;
   }

   public final void setPending(boolean pending) {
      this.pending = pending;
   }

   public final boolean getEnabled() {
      return this.enabled;
   }
}
