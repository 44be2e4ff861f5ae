/*
 * Asks the user to confirm discarding a post and returns the answer through the Fragment Result
 * API. A host registers setResultListener on the FragmentManager that shows the dialog. Each
 * button posts a Boolean: true for discard, false for cancel.
 */
package com.allator.probuild.app.common.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.LifecycleOwner
import com.allator.probuild.R

class DiscardConfirmDialog : DialogFragment() {

  companion object {
    /**
     * Inside a companion object, javaClass is the companion's own class, so these keys include the
     * outer class name and differ from other dialogs' keys.
     */
    private val requestKey = javaClass.name + ".REQUEST"
    private val resultKey = javaClass.name + ".RESULT"

    fun setResultListener(
      fragmentManager: FragmentManager,
      lifecycleOwner: LifecycleOwner,
      callback: (Boolean) -> Unit
    ) {
      // Results reach the callback only while lifecycleOwner is started. The listener is removed
      // when lifecycleOwner is destroyed.
      fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { _, bundle ->
        if (bundle.containsKey(resultKey)) {
          val result = bundle.getBoolean(resultKey)
          callback(result)
        }
      }
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return AlertDialog.Builder(requireContext())
      .setTitle(R.string.post_discard_title)
      .setMessage(R.string.post_discard_message)
      .setPositiveButton(R.string.button_discard) { _, _ ->
        setFragmentResult(
          requestKey,
          bundleOf(resultKey to true)
        )
      }
      .setNegativeButton(R.string.button_cancel) { _, _ ->
        setFragmentResult(
          requestKey,
          bundleOf(resultKey to false)
        )
      }
      .create()
  }
}
