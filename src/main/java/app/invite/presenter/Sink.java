/*
 * Abstract text output that accepts plain writes and whole lines, and has a separate flush step.
 */
package app.invite.presenter;

public abstract class Sink {
    public abstract void write(String userKey);

    public abstract void writeLine(String message);

    public abstract void flush();
}
