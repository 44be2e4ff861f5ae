/*
 * Abstract base that exposes a single text label through getLabel.
 */
package app.invite.presenter;

public abstract class Labeled {
    public abstract String getLabel();
}
