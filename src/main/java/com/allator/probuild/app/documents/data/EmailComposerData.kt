/*
 * Carries email composer settings for a document and workflow between Android components as a
 * Parcelable. writeToParcel writes six nullable strings and then two booleans as ints.
 * ParcelCreator reads them back in the same order through the constructor, so the two lists must
 * change together.
 */
package com.allator.probuild.app.documents.data

import android.os.Parcel
import android.os.Parcelable

class EmailComposerData(
    var documentKey: String? = null,
    var workflowKey: String? = null,
    var pdfFilename: String? = null,
    var emailTo: String? = null,
    var emailSubject: String? = null,
    var emailMessage: String? = null,
    var sendCopyToCompanyEmail: Boolean = false,
    var failedWorkflow: Boolean = false
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<EmailComposerData> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<EmailComposerData> {
        override fun createFromParcel(parcel: Parcel) = EmailComposerData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )
        override fun newArray(size: Int) = arrayOfNulls<EmailComposerData>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(documentKey)
        dest.writeString(workflowKey)
        dest.writeString(pdfFilename)
        dest.writeString(emailTo)
        dest.writeString(emailSubject)
        dest.writeString(emailMessage)
        // Booleans are stored as 1 or 0, and the creator treats any nonzero int as true.
        dest.writeInt(if (sendCopyToCompanyEmail) 1 else 0)
        dest.writeInt(if (failedWorkflow) 1 else 0)
    }
}
