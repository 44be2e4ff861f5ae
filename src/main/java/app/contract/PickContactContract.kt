/*
 * Contract that opens the system picker over the contacts directory, takes no input, and returns
 * the picked contact's Uri.
 */
package app.contract

import androidx.activity.result.contract.ActivityResultContract
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

internal class PickContactContract : ActivityResultContract<Void?, Uri?>() {
    override fun createIntent(context: Context, input: Void?): Intent {
        return Intent(
                "android.intent.action.PICK",
        ).setType(
                "vnd.android.cursor.dir/contact",
        )
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // Any result code other than RESULT_OK, or a missing Intent, yields null.
        return intent.takeIf {
            resultCode == Activity.RESULT_OK
        }?.data
    }
}
