/*
 * Rebuilds the composer fragment's single argument from its Bundle. fromBundle checks that the
 * composerData key is present, that EmailComposerData is Parcelable or Serializable, and that the
 * stored value is not null, throwing a distinct exception for each failure.
 */
package com.allator.probuild.app.ui.fragments

import android.os.Bundle
import android.os.Parcelable
import com.allator.probuild.app.documents.data.EmailComposerData
import java.io.Serializable

data class EmailComposerFragmentArgs(
  val composerData: EmailComposerData
) {
  companion object {
    fun fromBundle(bundle: Bundle): EmailComposerFragmentArgs {
      // The class loader is set before reading so the stored EmailComposerData can be rebuilt from
      // the bundle.
      bundle.setClassLoader(EmailComposerFragmentArgs::class.java.classLoader)
      if (!bundle.containsKey("composerData")) {
        throw IllegalArgumentException("Required argument \"composerData\" is missing and does not have an android:defaultValue")
      }
      if (!Parcelable::class.java.isAssignableFrom(EmailComposerData::class.java) &&
          !Serializable::class.java.isAssignableFrom(EmailComposerData::class.java)) {
        throw UnsupportedOperationException(EmailComposerData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // A present key holding null passes the key check but is rejected here.
      val composerData = bundle.get("composerData") as EmailComposerData?
          ?: throw IllegalArgumentException("Argument \"composerData\" is marked as non-null but was passed a null value.")
      return EmailComposerFragmentArgs(composerData)
    }
  }
}
