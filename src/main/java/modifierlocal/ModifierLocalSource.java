/*
 * Reads the value that a source holds for a given modifier-local.
 */
package modifierlocal;

public interface ModifierLocalSource {

    Object getLocalValue(ModifierLocalValue local);
}
