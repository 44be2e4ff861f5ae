/*
 * Holds one process-wide Function2, built at class initialisation by passing
 * PlatformDropdownLambda.INSTANCE to ComposableLambdaKt.c, and returns it from getContent.
 */
package ui.components.core;

import f0.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class PlatformDropdownSingletons {
    public static final PlatformDropdownSingletons INSTANCE;
    public static Function2 contentLambda;

    static {
        PlatformDropdownSingletons platformDropdownSingletons = new PlatformDropdownSingletons();
        INSTANCE = platformDropdownSingletons;
        PlatformDropdownSingletons.contentLambda = ComposableLambdaKt.c(-1247752976, false, PlatformDropdownLambda.INSTANCE);
    }

    public final Function2 getContent() {
        return PlatformDropdownSingletons.contentLambda;
    }
}
