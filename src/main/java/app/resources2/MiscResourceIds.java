/*
 * Two fixed resource identifier constants with consecutive values.
 */
package app.resources2;

public abstract class MiscResourceIds {
    public static final int FIRST_RESOURCE_ID = 2131165309;
    public static final int SECOND_RESOURCE_ID = 2131165310;
}
