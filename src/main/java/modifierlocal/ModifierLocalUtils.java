/*
 * readModifierLocal finds the value of a modifier-local for a consumer by scanning the consumer's
 * own node chain and then each ancestor tree node's chain, starting from its tail. Only nodes
 * carrying the provider mask bits are examined, and delegating nodes are expanded into their
 * matching delegates with a small stack. The first consumer whose scope contains the local
 * supplies the value; otherwise the local's default factory is invoked. getReadScope ignores its
 * argument and returns the empty scope.
 */
package modifierlocal;

import androidx.compose.ui.Modifier;

import checks.Checks;
import collection.ArrayVector;
import tree.DelegatingNode;
import tree.NodeChain;
import tree.NodeKinds;
import tree.NodeTraversal;
import tree.TreeNode;

public abstract class ModifierLocalUtils {

    /**
     * Reads the value of the given [local] by walking up from the current node through its
     * ancestors. Falls back to the local's default value when no node holds a value for it.
     */
    public static Object readModifierLocal(final ModifierLocalConsumer $this$readModifierLocal, final ModifierLocalValue local) {
        // Fails through Checks.illegalState when this call returns false.
        if (!$this$readModifierLocal.getNode().B1()) {
            Checks.illegalState("ModifierLocal accessed from an unattached node");
        }
        // Search for a node holding a value for [local] on the path up the tree.
        final int providerType = NodeKinds.mask(32);

        if (!$this$readModifierLocal.getNode().B1()) {
            throw new IllegalStateException("visitAncestors called on an unattached node".toString());
        }
        Modifier.Node node = $this$readModifierLocal.getNode().y1();

        TreeNode nearestAncestor = NodeTraversal.requireTreeNode($this$readModifierLocal);

        loop:
        while (nearestAncestor != null) {
            // The inner scan runs only when the bits of this chain's head intersect the mask;
            // otherwise the walk goes straight on to the parent.
            if ((nearestAncestor.getNodes().getHead().r1() & providerType) != 0) {
                while (node != null) {
                    if ((node.w1() & providerType) != 0) {
                        Modifier.Node current = node;
                        ArrayVector stack = null;
                        while (current != null) {
                            // Any consumer found is tested; if its scope lacks the local, the
                            // search goes on to the next candidate.
                            if (current instanceof ModifierLocalConsumer) {
                                ModifierLocalConsumer modifierLocalProvider = (ModifierLocalConsumer) current;
                                if (modifierLocalProvider.getScope().contains(local)) {
                                    return (modifierLocalProvider.getScope().get(local));
                                }
                            } else if ((current.w1() & providerType) != 0 && (current instanceof DelegatingNode)) {
                                DelegatingNode delegatingNode = (DelegatingNode) current;
                                int count = 0;
                                for (Modifier.Node delegate = delegatingNode.getDelegate(); delegate != null; delegate = delegate.s1()) {
                                    if ((delegate.w1() & providerType) != 0) {
                                        count++;
                                        // With delegates A and B matching, A first becomes
                                        // current; at B the stack is created, A is moved onto it,
                                        // current is cleared and B is pushed, so both are later
                                        // taken back through pop.
                                        if (count == 1) {
                                            current = delegate;
                                        } else {
                                            if (stack == null)
                                                stack = new ArrayVector(new Modifier.Node[16], 0);
                                            if (current != null) {
                                                stack.add(current);
                                                current = null;
                                            }
                                            stack.add(delegate);
                                        }
                                    }
                                }
                                // A single matching delegate is followed directly, without
                                // touching the stack.
                                if (count == 1) {
                                    continue;
                                }
                            }
                            // Takes the next pending candidate from the stack, if any, after a
                            // dead end.
                            current = NodeTraversal.pop(stack);
                        }
                    }

                    node = node.y1();
                }
            }
            // Nothing matched here, so continue with the nodes of the nearest ancestor.
            nearestAncestor = nearestAncestor.getParent();
            // Cleared so the walk ends when there is no parent or the parent has no node chain.
            node = null;
            if (nearestAncestor != null) {
                NodeChain nodes = nearestAncestor.getNodes();
                if (nodes != null) {
                    node = nodes.getTail();
                    continue loop;
                }
            }
        }

        // Reached only when no ancestor's scope contains the local.
        return (local.getDefaultFactory().invoke());
    }

    public static ModifierLocalReadScope getReadScope(ModifierLocalConsumer $this$readScope) {
        return EmptyModifierLocalScope.INSTANCE;
    }
}
