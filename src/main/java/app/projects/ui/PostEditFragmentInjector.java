package app.projects.ui;

/**
 * Hilt's component implements this to fill a PostEditFragment's injected fields.
 */
public interface PostEditFragmentInjector {

    void injectPostEditFragment(PostEditFragment postEditFragment);
}
