package app.projects.ui;

/**
 * Hilt's component implements this to fill a ProjectEditFragment's injected fields.
 */
public interface ProjectEditFragmentInjector {

    void injectProjectEditFragment(ProjectEditFragment projectEditFragment);
}
