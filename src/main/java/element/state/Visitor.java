package element.state;

public interface Visitor {

    /**
     * Called with the node that accepted this visitor.
     */
    void visit(final Acceptor node);
}
