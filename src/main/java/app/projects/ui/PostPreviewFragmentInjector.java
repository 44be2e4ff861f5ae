package app.projects.ui;

/**
 * Hilt's component implements this to fill a PostPreviewFragment's injected fields.
 */
public interface PostPreviewFragmentInjector {

    void injectPostPreviewFragment(PostPreviewFragment postPreviewFragment);
}
