/*
 * Hands the signed-in user's ID token to a callback, or null when nobody is signed in or the token
 * request fails.
 */
package com.allator.probuild.app.common.model.api

import app.auth.TokenProvider
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult

class AuthTokenProvider : TokenProvider() {
    private fun deliverToken(
        completion: (String?) -> Unit,
        task: Task<GetTokenResult>
    ) {
        // A failed task is reported as null rather than thrown, so callers only need to check for
        // null.
        if (task.isSuccessful()) {
            completion(task.getResult().token)
        } else {
            completion(null)
        }
    }

    override fun fetchAuthToken(completion: (String?) -> Unit) {
        FirebaseAuth.getInstance().getCurrentUser()?.run {
            // Passing false does not force a refresh, so a cached token may be returned.
            this.getIdToken(false)
                .addOnCompleteListener { task -> deliverToken(completion, task) }
        } ?: run {
            completion(null)
        }
    }
}
