/*
 * Builds the navigation actions that leave the document dialog. Each companion factory wraps one
 * argument in a private NavigationActionArgs: getActionId names the destination, and getArguments
 * packs the value into a new Bundle under a fixed key. Equality, hashing and toString depend only
 * on the wrapped value, so two actions built from equal arguments compare equal and hash alike.
 */
package com.allator.probuild.app.documents.ui

import android.os.Bundle
import android.os.Parcelable
import com.allator.probuild.R
import com.allator.probuild.app.documents.data.EmailComposerData
import app.navigation.NavigationActionArgs
import java.io.Serializable

abstract class DocumentDialogDirections {
    private class StartEmailComposerAction(private val composerData: EmailComposerData) :
        NavigationActionArgs {
        override fun getActionId(): Int = R.id.start_email_composer

        override fun getArguments(): Bundle {
                val result = Bundle()
                // The check runs on the static type EmailComposerData, so every call takes the
                // same branch. Parcelable wins when the type implements both interfaces. When it
                // implements neither, getArguments throws UnsupportedOperationException instead of
                // returning a Bundle.
                if (Parcelable::class.java.isAssignableFrom(EmailComposerData::class.java)) {
                    result.putParcelable("composerData", this.composerData as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(EmailComposerData::class.java)) {
                    result.putSerializable("composerData", this.composerData as Serializable)
                } else {
                    throw UnsupportedOperationException(
                        EmailComposerData::class.java
                            .name
                            .toString() + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Comparing runtime classes means an action only ever equals another instance of
            // exactly this class, not some other NavigationActionArgs.
            if (other == null || javaClass != other.javaClass) {
                return false
            }

            val that = other as StartEmailComposerAction
            // The else branch evaluates true == true, so this returns true exactly when both
            // composerData values are equal.
            if (if (composerData != that.composerData) false else true == true) {
                return true
            }
            return false
        }

        override fun hashCode(): Int {
            var result: Int = 0
            // Starting from 0, 31 * 0 + h leaves h, so the result is simply the composerData hash,
            // which stays consistent with equals.
            result = 31 * result + composerData.hashCode()
            return result
        }

        override fun toString(): String {
            return ("StartEmailComposer(composerData="
                    + composerData
                    + ")")
        }
    }

    private class StartPaymentListAction(private val documentKey: String) :
        NavigationActionArgs {
        override fun getActionId(): Int = R.id.start_payment_list

        override fun getArguments(): Bundle {
                val result = Bundle()
                // The destination must read the value back under the same "documentKey" key; the
                // string is stored exactly as passed to startPaymentList.
                result.putString("documentKey", this.documentKey)
                return result
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null || javaClass != other.javaClass) {
                return false
            }

            val that = other as StartPaymentListAction
            if (if (documentKey != that.documentKey) false else true == true) {
                return true
            }
            return false
        }

        override fun hashCode(): Int {
            var result: Int = 0
            result = 31 * result + documentKey.hashCode()
            return result
        }

        override fun toString(): String {
            return ("StartPaymentList(documentKey="
                    + documentKey
                    + ")")
        }
    }

    companion object {
        fun startEmailComposer(composerData: EmailComposerData): NavigationActionArgs {
            return StartEmailComposerAction(composerData)
        }

        fun startPaymentList(documentKey: String): NavigationActionArgs {
            return StartPaymentListAction(documentKey)
        }
    }
}
