package app.ui.injection;

/**
 * Toolbar contract made of a paired attach call and detach call.
 */
public interface ToolbarInjector {
    void returnToStart();

    void navigateBack();
}
