/*
 * Collects notes for the timesheet held by a DocumentSessionViewModel, then sends the clock-out.
 * onCreate observes the live document, and each emission goes through setTimesheet to
 * populateNotes, which fills the field once the session is loaded. onCreateDialog builds the
 * binding that populateNotes and saveNotes both use; LiveData delivers only after the fragment
 * starts, which comes after dialog creation. A valid save writes the trimmed text into the notes
 * answer element and dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.allator.probuild.app.controller.viewmodels.DocumentSessionViewModel;
import com.allator.probuild.app.timesheets.services.TimesheetService;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.ViewUtils;

import com.allator.probuild.R;
import app.databinding.InputFieldBinding;
import app.documents.elements.AnswerElement;
import app.documents.elements.Element;
import app.documents.sync.DocumentSession;
import validation.RequiredFieldValidator;

/**
 * Alert modal used to present a message to the user and ask for input into an edit field.
 */
public class TimesheetNotesDialogFragment extends BaseDialogFragment {

  // Local copies of a working timesheet
  private DocumentSession timesheet;
  private InputFieldBinding binding;
  /**
   * Latch set by the first fill: later document emissions leave the user's edits alone, and
   * saveNotes does nothing until it is true.
   */
  private boolean dataLoaded;

  public static TimesheetNotesDialogFragment newInstance() {
    return new TimesheetNotesDialogFragment();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Without a dialog window there is no input mode to set, so the keyboard step is skipped.
    if (getDialog() == null || getDialog().getWindow() == null) {
      return;
    }
    // Open keyboard when dialog is focused
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Get timesheet and update UI
    DocumentSessionViewModel viewModel = new ViewModelProvider(this).get(DocumentSessionViewModel.class);
    // Every emission replaces the held session and retries the fill; after the first load the
    // retry is ignored.
    viewModel.getLiveDocument().observe(this, documentSession -> setTimesheet((DocumentSession) documentSession));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    binding = InputFieldBinding.inflate(getLayoutInflater(), null, false);
    binding.inputWrapper.addValidator(new RequiredFieldValidator(R.string.error_missing_notes));

    final AlertDialog dialog = new AlertDialog.Builder(requireContext())
        .setTitle(R.string.timesheet_notes_detail_label)
        .setMessage(R.string.timesheet_notes_hint)
        .setView(binding.getRoot())
        .setPositiveButton(R.string.save, null)
        .setNegativeButton(R.string.cancel, null)
        .create();

    // Need to validate on button click instead auto-dismiss
    dialog.setOnShowListener(dialogInterface -> {
      // The button exists only once the dialog is shown. Its own click listener replaces the
      // builder's auto-dismissing handler, so invalid notes keep the dialog open.
      Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      button.setOnClickListener(this::onSaveClicked);
    });

    return dialog;
  }

  private void onSaveClicked(View v) {
    saveNotes();
  }

  private void setTimesheet(DocumentSession timesheet) {
    this.timesheet = timesheet;
    populateNotes();
  }

  private void populateNotes() {
    // Waits for a loaded session; a null or still-loading one is kept and filled on a later
    // emission.
    if (dataLoaded || timesheet == null || !timesheet.isLoaded()) {
      return;
    }

    // Hide loading notice
    binding.inputFrame.animate().alpha(0);

    // Contains text entered in notes documentElement
    AnswerElement notes = currentNotesModel();

    // Show existing data
    if (notes != null) {
      binding.inputValue.setText(notes.getAnswer().getString());
      // Move cursor to end of notes string
      if (binding.inputValue.getText() != null) {
        // Puts the cursor after the text, e.g. at 5 for existing notes "hello".
        binding.inputValue.setSelection(binding.inputValue.getText().length());
      }
    }
    // Set even without a notes element, leaving the field empty but enabling save.
    dataLoaded = true;
  }

  private void saveNotes() {
    // Continues only when data is loaded and focusFirstInvalid reports valid input; otherwise the
    // dialog stays open.
    if (dataLoaded && ErrorUtils.focusFirstInvalid(binding.inputWrapper)) {
      // Input is valid, attempt to save comment
      String newComment = null;
      if (binding.inputValue.getText() != null) {
        newComment = binding.inputValue.getText().toString().trim();
      }
      // Contains text entered in notes documentElement
      AnswerElement notes = currentNotesModel();
      // Without a notes element the text is dropped, yet clock-out and dismissal still follow.
      if (notes != null && newComment != null) {
        notes.applyAnswer(newComment);
      }
      // Lose keyboard
      ViewUtils.hideKeyboard(binding.inputValue);
      // Stop timesheet service
      TimesheetService.Companion.sendClockOut(getContext());
      dismiss();
    }
  }

  private AnswerElement currentNotesModel() {
    if (timesheet != null) {
      // A missing key or a value of another element type yields null.
      Element value = (Element) timesheet.getChildrenRegistry().getValueByKey("notesMultiline");
      if (value instanceof AnswerElement) {
        return (AnswerElement) value;
      }
    }
    return null;
  }
}
