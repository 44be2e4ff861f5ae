/*
 * Declares the injection entry point that fills a ChatListFragment's @Inject fields.
 */
package app.fragments;

public interface ChatListComponent {
  void inject(ChatListFragment injectionTarget);
}
