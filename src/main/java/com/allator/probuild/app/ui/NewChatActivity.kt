/*
 * Lets the user pick a contact and hands it back to the caller: on a fresh start it places a
 * ContactPickerFragment in the content container, listens for the picker's result, and finishes
 * with RESULT_OK carrying the chosen id and name as chatKey and chatName extras.
 */
package com.allator.probuild.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.allator.probuild.app.R
import app.fragments.ContactPickerFragment

class NewChatActivity : NewChatActivityBase() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, NewChatActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_new_chat)

        // On recreation the fragment manager restores the picker, and replacing it again would
        // swap in a new, empty one.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.content_fragment, ContactPickerFragment.newInstance())
                .commit()
        }

        // Registered on every creation, recreation included, so the restored picker's result still
        // reaches this activity; userId is passed on as the chat key.
        ContactPickerFragment.setResultListener(supportFragmentManager, this) { userId, username ->
            onChatSelected(userId, username)
        }

    }

    private fun onChatSelected(chatKey: String?, chatName: String?) {
        val intent = Intent()
        intent.putExtra("bareteam.extra.chatKey", chatKey)
        intent.putExtra("bareteam.extra.chatName", chatName)
        setResult(RESULT_OK, intent)
        finish()
    }
}
