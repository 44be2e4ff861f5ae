/*
 * Abstract subclass of Result2 that declares no members of its own.
 */
package app.data;

public abstract class BaseResult extends Result2 {


}
