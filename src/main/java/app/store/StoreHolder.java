/*
 * Gives access to one StoreController through a single getter.
 */
package app.store;

public interface StoreHolder {
   StoreController getStore();
}
