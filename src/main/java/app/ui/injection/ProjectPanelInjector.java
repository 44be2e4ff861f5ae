package app.ui.injection;

/**
 * Adds show, hide, expand and collapse panel calls to ProjectInjector.
 */
public interface ProjectPanelInjector extends ProjectInjector {
    public void showPanel();
    public void hidePanel();
    public void expandPanel();

    public void collapsePanel();
}
