/*
 * Shows a dialog that the user cannot cancel, whose only content is a Compose circular progress
 * indicator inside the app theme; nothing here dismisses it.
 */
package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import app.data2.ProbuildTheme

class ModalProgressDialog : DialogFragment() {
    companion object {
        fun createInstance() = ModalProgressDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps no longer close the dialog, so it stays until code
        // dismisses it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val context = requireContext()
        // The content is a ComposeView built in code rather than an inflated layout.
        return ComposeView(context).apply {
            setContent {
                ProbuildTheme(this@ModalProgressDialog, null) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}
