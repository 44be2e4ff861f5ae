package app.store;

public final class GuardedValue extends StoreState {
   private final Object value;
   private final int valueHash;

   public GuardedValue(Object value, int valueHash, int version) {
      super(version, null);
      this.value = value;
      this.valueHash = valueHash;
   }

   public final void verifyUnmutated() {
      Object value = this.value;
      // a hash that differs from the one taken when stored means the value was mutated
      if ((value != null ? value.hashCode() : 0) != this.valueHash) {
         throw new IllegalStateException("Data in DataStore was mutated but DataStore is only compatible with Immutable types.".toString());
      }
   }

   public final Object getValue() {
      return this.value;
   }
}
