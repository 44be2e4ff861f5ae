package app.invite.presenter;

/**
 * Text output contract; flush is a separate call from write and writeLine.
 */
public abstract class Sink {
    public abstract void write(String param1);

    public abstract void writeLine(String param1);

    public abstract void flush();
}
