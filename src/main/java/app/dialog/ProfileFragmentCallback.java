/*
 * Contract for a component that injects dependencies into a UserProfileFragment instance.
 */
package app.dialog;

public interface ProfileFragmentCallback {
    void inject(UserProfileFragment fragment);
}
