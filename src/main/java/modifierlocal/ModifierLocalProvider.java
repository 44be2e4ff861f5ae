/*
 * Modifier element that supplies modifier-local values through a given source.
 */
package modifierlocal;

public interface ModifierLocalProvider extends androidx.compose.ui.Modifier.Element {

    void provide(ModifierLocalSource source);
}
