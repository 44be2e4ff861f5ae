/*
 * Declares one callback method that receives a ContactPickerFragment instance.
 */
package app.fragments;

public interface GroupChatFragmentListener {

    void injectContactPickerFragment(ContactPickerFragment fragment);

}
