/*
 * Shows a confirmation dialog that cannot be cancelled and reports the button pressed to the
 * parent fragment manager. create converts the caller's DialogViewData into ConfirmationViewData
 * and stores it in the arguments. onCreate reads it back, and onCreateDialog binds it to a button
 * panel layout, choosing either the destructive or the normal confirm button. Each click calls
 * sendResult. It publishes a ConfirmationResult tagged with the identifier over a
 * ParcelableResultChannel keyed by this class, then dismisses the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.databinding.ButtonPanelBinding
import app.lifecycle2.ParcelableResultChannel
import app.model3.DialogViewData
import com.allator.probuild.app.common.ui.dialogs.ConfirmationResult
import com.allator.probuild.app.common.ui.dialogs.ConfirmationViewData

private const val VIEW_DATA_KEY = "VIEW_DATA_KEY"

class ConfirmationDialogFragment : DialogFragment() {
    private var viewData: ConfirmationViewData? = null

    /**
     * A result is published only when restored viewData supplies an identifier, but the dialog is
     * dismissed in every case, so missing arguments still let it close.
     */
    private fun sendResult(confirmation: Boolean) {
        val identifier = viewData?.identifier
        if (identifier != null) {
            val channel = ParcelableResultChannel(ConfirmationDialogFragment::class)
            val result = ConfirmationResult(
                identifier = identifier,
                confirmation = confirmation
            )
            channel.publish(parentFragmentManager, result)
        }

        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewData = arguments?.getParcelable(VIEW_DATA_KEY)

        // The back button and taps outside cannot dismiss the fragment, and setCancelable(false)
        // on the AlertDialog keeps the dialog itself in line with that.
        isCancelable = false
    }

    private fun onCancelClick(view: View) {
        sendResult(false)
    }

    private fun onConfirmClick(view: View) {
        sendResult(true)
    }

    /**
     * Gives the same true result as onConfirmClick and is attached to the non-destructive second
     * button.
     */
    private fun onAcknowledgeClick(view: View) {
        sendResult(true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = ButtonPanelBinding.inflate(layoutInflater)
        viewData?.let { viewData ->
            with(layout) {
                title.text = viewData.title
                tvDescription.text = viewData.message

                firstButton.text = viewData.cancelButtonText
                // A blank cancel text hides the first button, which leaves a dialog with only a
                // confirm or acknowledge action.
                firstButton.isVisible = viewData.cancelButtonText.isNotBlank()
                firstButton.setOnClickListener(::onCancelClick)

                // Destructive confirms use the third button and normal ones use the second. The
                // unused button is hidden so at most one confirm button shows.
                if (viewData.confirmButtonIsDestructive) {
                    thirdButton.text = viewData.confirmButtonText
                    thirdButton.isVisible = !viewData.confirmButtonText.isNullOrEmpty()
                    thirdButton.setOnClickListener(::onConfirmClick)

                    secondButton.isVisible = false
                } else {
                    secondButton.text = viewData.confirmButtonText
                    secondButton.isVisible = !viewData.confirmButtonText.isNullOrEmpty()
                    secondButton.setOnClickListener(::onAcknowledgeClick)

                    thirdButton.isVisible = false
                }
            }
        }

        // If viewData is null, the panel keeps its layout defaults and has no click listeners.
        return AlertDialog.Builder(requireContext())
            .setView(layout.root)
            .setCancelable(false)
            .create()
    }

    companion object {
        fun create(identifier: String, viewData: DialogViewData): ConfirmationDialogFragment {
            return ConfirmationDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(
                        VIEW_DATA_KEY,
                        toViewData(viewData, identifier)
                    )
                }
            }
        }
    }
}
