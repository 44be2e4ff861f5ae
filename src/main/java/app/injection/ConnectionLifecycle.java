package app.injection;

import kotlin.jvm.functions.Function0;

/**
 * A part of the app that starts with it: initialize() sets it going, and getCleanup() gives the
 * function that stops it again.
 */
public interface ConnectionLifecycle {

    void initialize();

    Function0 getCleanup();
}
