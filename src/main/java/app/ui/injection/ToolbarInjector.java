package app.ui.injection;

/**
 * Host contract shared by the sign-in screens: finish the flow (Activity.finish), or go back one step.
 */
public interface ToolbarInjector {
    void finish();

    void navigateBack();
}
