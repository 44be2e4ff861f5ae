/*
 * Contract that launches whatever Intent the caller supplies unchanged and hands back the raw
 * result code and returned Intent as an ActivityResult, leaving interpretation to the caller.
 */
package app.contract

import androidx.activity.result.contract.ActivityResultContract
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

internal class PassThroughContract : ActivityResultContract<Intent, ActivityResult>() {
    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(
                resultCode,
                intent,
        )
    }

    public companion object Companion
}
