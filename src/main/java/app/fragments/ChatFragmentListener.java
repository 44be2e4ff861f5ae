/*
 * Declares one callback method that receives a ChatFragment instance.
 */
package app.fragments;

public interface ChatFragmentListener {

    void injectChatFragment(ChatFragment chat);

}
