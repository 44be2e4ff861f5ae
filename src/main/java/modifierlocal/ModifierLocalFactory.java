/*
 * Builds a modifier-local that falls back to the given default factory.
 */
package modifierlocal;

import kotlin.jvm.functions.Function0;

public abstract class ModifierLocalFactory {
    public static final ModifierLocalDefaultProvider create(Function0 defaultFactory) {
        return new ModifierLocalDefaultProvider(defaultFactory);
    }
}
