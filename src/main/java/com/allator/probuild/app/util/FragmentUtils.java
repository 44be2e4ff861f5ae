/*
 * Fragment helpers that query the back stack by entry name, supply arguments, refresh the
 * activity's options menu, show a dialog fragment at most once per class and hide the soft
 * keyboard. Most return quietly when the fragment or its activity is missing.
 */
package com.allator.probuild.app.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentUtils {

  public static boolean hasFragmentWithName(FragmentManager manager, String name) {
    // Scans from the top of the back stack down; TextUtils.equals lets a null name match an
    // unnamed entry.
    for (int i = manager.getBackStackEntryCount() - 1; i >= 0; --i) {
      FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(i);
      String entryName = entry.getName();
      if (TextUtils.equals(name, entryName)) {
        return true;
      }
    }
    return false;
  }

  public static Bundle getArgumentsOrEmpty(Fragment fragment) {
    // The new Bundle is not attached to the fragment, so anything written to it is not kept.
    return fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
  }

  public static void invalidateOptionsMenu(Fragment fragment) {
    if (fragment != null && fragment.getActivity() != null) {
      fragment.getActivity().invalidateOptionsMenu();
    }
  }

  public static void showDialogFragment(Fragment fragment, DialogFragment dialogFragment) {
    String dialogFragmentClassName = null;
    if (dialogFragment != null) {
      dialogFragmentClassName = dialogFragment.getClass().getName();
    }
    // The dialog's class name doubles as its tag, so a second dialog of the same class is not
    // shown while one is already in the manager.
    if (fragment != null
        && dialogFragmentClassName != null
        && fragment.requireFragmentManager().findFragmentByTag(dialogFragmentClassName) == null) {
      dialogFragment.setTargetFragment(fragment, 0);
      dialogFragment.show(fragment.requireFragmentManager(), dialogFragmentClassName);
    }
  }

  public static void setSoftInputHidden(Fragment fragment) {
    if (fragment != null && fragment.getActivity() != null && fragment.getActivity().getWindow() != null) {
      fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
  }
}
