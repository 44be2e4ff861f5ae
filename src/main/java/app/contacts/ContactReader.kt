/*
 * Reads one contact from a content URI into a ContactData, or returns null if the URI is null, the
 * query has no row, or any exception occurs. The first row supplies the contact id and display
 * name. The name is split into first and last name at its final space. The id then drives separate
 * queries for phones, emails, the first postal address and the first note. Phones and emails are
 * collected as type/value pairs, and pickBestValue chooses among them by a type preference order.
 * The second phone is chosen with a fallback order and is never equal to the first.
 */
package app.contacts

import logging.Logger2
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import app.model.ContactData

class ContactReader(private val context: Context) {
    companion object {
        /**
         * Preference order for the primary phone, with mobile types first. Types not listed here
         * are only reached through the any-value step in pickBestValue.
         */
        private val phoneTypeOrder = intArrayOf(
            Phone.TYPE_MOBILE,
            Phone.TYPE_WORK_MOBILE,
            Phone.TYPE_MAIN,
            Phone.TYPE_COMPANY_MAIN,
            Phone.TYPE_WORK,
            Phone.TYPE_OTHER)
        /**
         * Order for the second phone starts with home. For a contact with a mobile and a home
         * number, the mobile becomes phone and the home number becomes phone2.
         */
        private val phoneTypeOrderFallback = intArrayOf(
            Phone.TYPE_HOME,
            Phone.TYPE_MAIN,
            Phone.TYPE_COMPANY_MAIN,
            Phone.TYPE_WORK,
            Phone.TYPE_OTHER)

        private val emailTypeOrder = intArrayOf(
            Email.TYPE_HOME,
            Email.TYPE_MOBILE,
            Email.TYPE_WORK,
            Email.TYPE_OTHER)

        /**
         * Builds a reader for a single lookup and delegates to it, so a null uri also yields null
         * here.
         */
        fun readContact(context: Context, uri: Uri?): ContactData? {
            val contactReader = ContactReader(context)
            return contactReader.readContact(uri)
        }
    }

    fun readContact(uri: Uri?): ContactData? {
        if (uri == null) return null
        try {
            // use closes the cursor even on the early returns inside the block. With a null
            // projection all columns come back, and a missing _id or display-name column throws;
            // the catch below turns that into null.
            context.getContentResolver().query(uri, null, null, null, null).use { cursor ->
                if (cursor?.moveToFirst() != true) return null
                val id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
                val name = cursor.getString(
                    cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME))
                // Example: "Anna Maria Berg" gives firstName "Anna Maria" and lastName "Berg". A
                // one-word name becomes firstName with lastName null.
                val parts = name.split(" ").toTypedArray()
                val firstName = if (parts.size > 1) {
                    parts.dropLast(1).joinToString(" ")
                } else {
                    name
                }
                val lastName = if (parts.size > 1) parts.last() else null
                val phones = queryPhones(id)
                val emails = queryEmails(id)
                val address = queryPostalAddress(id)
                val phone = pickBestValue(phones, phoneTypeOrder, null)
                // Passing phone as exclude keeps phone2 from repeating the primary number. If
                // phone is null, no non-empty phone exists, so phone2 is null too.
                val phone2 = pickBestValue(phones, phoneTypeOrderFallback, phone)
                val email = pickBestValue(emails, emailTypeOrder, null)
                val note = queryNote(id)
                return ContactData(
                    firstName,
                    lastName,
                    name,
                    phone,
                    phone2,
                    email,
                    address,
                    note)
            }
        } catch (e: Exception) {
            Logger2.d(e, "Failed to read contact from $uri")
            return null
        }
    }

    /**
     * Returns the first non-empty value in [typeOrder] preference, else any non-empty value,
     * skipping values equal to [exclude].
     */
    private fun pickBestValue(
        values: List<TypedValue>,
        typeOrder: IntArray,
        exclude: String?
    ): String? {
        // Only the first entry of each preferred type is checked. If that entry is empty or
        // excluded, later entries of the same type are skipped and the next type is tried.
        // Example: [(WORK,"1"),(MOBILE,"2")] with phoneTypeOrder gives "2". With the fallback
        // order and "2" excluded, HOME, MAIN and COMPANY_MAIN are absent, so WORK gives "1".
        for (type in typeOrder) {
            val value = values.firstOrNull { it.type == type }?.value
            if (value?.isNotEmpty() == true && value != exclude) return value
        }
        // Covers types missing from typeOrder, so a contact with only a custom-type value still
        // gets one.
        val firstValue = values.firstOrNull {
            it.value?.isNotEmpty() == true && it.value != exclude
        }
        return firstValue?.value
    }

    /**
     * Collects every email row of the contact in provider order; a null cursor gives an empty
     * list.
     */
    private fun queryEmails(contactId: String): List<TypedValue> {
        val emails = ArrayList<TypedValue>()
        context.getContentResolver().query(
            Email.CONTENT_URI,
            null,
            Email.CONTACT_ID + "=?",
            arrayOf(contactId),
            null
        ).use { cursor ->
            if (cursor == null) return emails
            val typeColumn = cursor.getColumnIndexOrThrow(Email.TYPE)
            val emailColumn = cursor.getColumnIndexOrThrow(Email.DATA)
            while (cursor.moveToNext()) {
                val type = cursor.getInt(typeColumn)
                val email = cursor.getString(emailColumn)
                emails.add(TypedValue(type, email))
            }
        }
        return emails
    }

    /**
     * Same as queryEmails but for phone rows, reading the number column.
     */
    private fun queryPhones(contactId: String): List<TypedValue> {
        val phones = ArrayList<TypedValue>()
        context.getContentResolver().query(
            Phone.CONTENT_URI,
            null,
            Phone.CONTACT_ID + "=?",
            arrayOf(contactId),
            null
        ).use { cursor ->
            if (cursor == null) return phones
            val typeColumn = cursor.getColumnIndexOrThrow(Phone.TYPE)
            val phoneColumn = cursor.getColumnIndexOrThrow(Phone.NUMBER)
            while (cursor.moveToNext()) {
                val type = cursor.getInt(typeColumn)
                val phone = cursor.getString(phoneColumn)
                phones.add(TypedValue(type, phone))
            }
        }
        return phones
    }

    /**
     * Returns the first non-null formatted address among the contact's postal rows, or null if
     * there is none.
     */
    private fun queryPostalAddress(contactId: String): String? {
        context.getContentResolver().query(
            StructuredPostal.CONTENT_URI,
            null,
            StructuredPostal.CONTACT_ID + "=?",
            arrayOf(contactId),
            null
        ).use { cursor ->
            if (cursor == null) return null
            val addressColumn = cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS)
            while (cursor.moveToNext()) {
                val address = cursor.getString(addressColumn)
                if (address != null) return address
            }
        }
        return null
    }

    /**
     * Notes live in the generic Data table, so rows are filtered by both contact id and the note
     * MIME type.
     */
    private fun queryNote(contactId: String): String? {
        context.getContentResolver().query(
            ContactsContract.Data.CONTENT_URI,
            null,
            ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
            arrayOf(contactId, Note.CONTENT_ITEM_TYPE),
            null
        ).use { cursor ->
            if (cursor == null) return null
            val noteColumn = cursor.getColumnIndexOrThrow(Note.NOTE)
            while (cursor.moveToNext()) {
                val note = cursor.getString(noteColumn)
                if (note != null) return note
            }
        }
        return null
    }

    /**
     * Pairs a provider type code with its possibly null value; equality and hashing use both
     * fields.
     */
    class TypedValue(val type: Int, val value: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TypedValue) return false

            if (type != other.type) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type
            result = 31 * result + (value?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "TypedValue(type=$type, value=$value)"
        }
    }
}
