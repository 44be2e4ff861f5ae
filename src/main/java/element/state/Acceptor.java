/*
 * Visitor-pattern element interface with one accept method taking a Visitor.
 */
package element.state;

public interface Acceptor {

    void accept(final Visitor visitor);
}
