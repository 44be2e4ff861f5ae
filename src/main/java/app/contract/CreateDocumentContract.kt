/*
 * Activity result contract that asks the system to create a document of a fixed MIME type, passing
 * the caller's string as the suggested title, and yields the chosen Uri or null.
 */
package app.contract

import androidx.activity.result.contract.ActivityResultContract
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

internal open class CreateDocumentContract(
        private val mimeType: String,
): ActivityResultContract<String, Uri?>() {
    override fun createIntent(context: Context, input: String): Intent {
        return Intent(
                "android.intent.action.CREATE_DOCUMENT",
        ).setType(
                this.mimeType,
        ).putExtra(
                "android.intent.extra.TITLE",
                input,
        )
    }

    /**
     * Returning null means launching never short-circuits, so the document picker always opens.
     */
    final override fun getSynchronousResult(context: Context, input: String): ActivityResultContract.SynchronousResult<Uri?>? {
        return null
    }

    final override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // A cancelled or failed result, or a missing Intent, gives null.
        return intent.takeIf {
            resultCode == Activity.RESULT_OK
        }?.data
    }
}
