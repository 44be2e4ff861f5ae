/*
 * Modifier-local whose value has no explicit source and comes only from a default factory.
 */
package modifierlocal;

import kotlin.jvm.functions.Function0;

public final class ModifierLocalDefaultProvider extends ModifierLocalValue {

    public ModifierLocalDefaultProvider(Function0 defaultFactory) {
        super(defaultFactory, null);
    }
}
