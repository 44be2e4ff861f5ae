/*
 * Shows a list of roles to choose one from and returns the chosen role as a string through the
 * Fragment Result API. The role list is built in onCreate from the injected users component. The
 * same list feeds the adapter and the click lookup, and it is closed in onDestroy. Hosts receive
 * the choice by calling setResultListener on the same FragmentManager.
 */
package com.allator.probuild.app.common.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.LifecycleOwner
import com.allator.probuild.R
import com.allator.probuild.app.data.AppComponent
import com.allator.probuild.app.data.chat.ChatRoom
import com.allator.probuild.app.data.roles.RoleList
import com.allator.probuild.app.ui.adapters.RoleListAdapter
import javax.inject.Inject

class RoleSelectDialog : DaggerDialog() {

  private lateinit var roleList: RoleList

  companion object {
    private val requestKey = javaClass.name + ".REQUEST"
    private val resultKey = javaClass.name + ".RESULT"

    fun setResultListener(
      fragmentManager: FragmentManager,
      lifecycleOwner: LifecycleOwner,
      callback: (String) -> Unit
    ) {
      fragmentManager.setFragmentResultListener(requestKey, lifecycleOwner) { _, result ->
        if (result.containsKey(resultKey)) {
          // A null string stored under the key is skipped, so callback receives only non-null
          // values.
          result.getString(resultKey)?.also {
            callback(it)
          }
        }
      }
    }
  }

  @Inject
  lateinit var users: AppComponent

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // users must be injected before this line runs. onCreateDialog is called after onCreate, so it
    // can rely on roleList being set here.
    roleList = RoleList(ChatRoom.of(users.source()))
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return AlertDialog.Builder(requireContext())
      .setTitle(R.string.role_select_dialog_title)
      .setAdapter(RoleListAdapter(roleList)) { dialog, which ->
        val selectedRole = roleList.getItem(which)
        setFragmentResult(requestKey, bundleOf(resultKey to selectedRole))
      }
      .create()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the list created in onCreate, so nothing may read roleList after this point.
    roleList.close()
  }
}
