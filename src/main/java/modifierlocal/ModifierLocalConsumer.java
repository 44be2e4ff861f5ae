/*
 * Node holder that exposes a read scope of modifier-local values for lookups.
 */
package modifierlocal;

import tree.NodeHolder;

public interface ModifierLocalConsumer extends ModifierLocalSource, NodeHolder {
    ModifierLocalReadScope getScope();
}
