package app.ui.injection;

/**
 * Navigation contract made of two no-argument calls, show and hide.
 */
public interface NavigationInjector {
    public void show();

    public void hide();
}
