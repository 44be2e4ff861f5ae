/*
 * Shows the platform date picker as a dialog fragment and returns the chosen date through the
 * fragment result API. A caller first calls registerDateResultListener, which listens under the
 * request key and returns a function that shows the dialog for a timestamp string. The dialog
 * reads its current, minimum and maximum timestamps from arguments in onCreate and builds the
 * picker in onCreateDialog. On selection it posts the date, formatted by DateTimeUtils, under the
 * request key, and the listener hands it to the callback.
 */
package com.allator.probuild.app.common.ui.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.LifecycleOwner
import com.allator.probuild.app.main.ui.DialogActions
import com.allator.probuild.app.util.DateTimeUtils
import java.text.ParseException
import java.util.Calendar
import logging.Logger2

internal class DateRequestDialog : DialogFragment(), DatePickerDialog.OnDateSetListener {

    companion object {

        /**
         * Inside the companion, javaClass is the companion's class, so both keys, and the dialog
         * tag used below, are built from that class name.
         */
        private val REQUEST_KEY = javaClass.name + ".REQUEST"
        private val RESULT_KEY = javaClass.name + ".RESULT"

        fun getRequestKey(): String {
            return REQUEST_KEY
        }

        fun getResultKey(): String {
            return RESULT_KEY
        }

        /**
         * The returned function is true only when it created a new dialog. It is false while a
         * fragment with the dialog tag already exists. The callback's return value is ignored.
         */
        fun registerDateResultListener(fragmentManager: FragmentManager, lifecycleOwner: LifecycleOwner, callback: ((String?) -> Any?)): (String) -> Boolean {

            // Bundles without the result key, or with a null string under it, are dropped, so the
            // callback only receives non-null strings.
            val fragmentDispatcher: (String, Bundle) -> Unit = { _, bundle ->

                if (bundle.containsKey(getResultKey())) {
                    val result = bundle.getString(getResultKey())

                    if (result != null) {
                        callback(result)
                    }
                }
            }

            fragmentManager.setFragmentResultListener(getRequestKey(), lifecycleOwner) { resultListenerKey, bundle ->

                fragmentDispatcher(resultListenerKey, bundle)

            }

            val showDialog: (String) -> Boolean = { currentTimestamp ->

                var newInstanced = false

                val dialogKey: String = javaClass.name

                if (fragmentManager.findFragmentByTag(dialogKey) == null) {

                    // A new listener for the same key replaces the earlier one, so each show keeps
                    // a single listener tied to lifecycleOwner.
                    fragmentManager.setFragmentResultListener(getRequestKey(), lifecycleOwner) { resultListenerKey, bundle ->

                        fragmentDispatcher(resultListenerKey, bundle)

                    }


                    val dialogFragment = DateRequestDialog()

                        dialogFragment.arguments = DialogActions.toDateRequestDialog(currentTimestamp).arguments

                    dialogFragment.show(fragmentManager, dialogKey)

                    newInstanced = true

                }

                newInstanced

            }

            return showDialog
        }

        /**
         * Logs and returns null on ParseException, so callers fall back to now or leave a bound
         * unset. Other exceptions propagate.
         */
        private fun parseTimestampString(timestampValue: String): Calendar? {
            try {
                val calendar = Calendar.getInstance()
                val date = DateTimeUtils.parseIso8601(timestampValue)
                calendar.time = date
                return calendar
            } catch (exception: ParseException) {
                Logger2.d(exception, "Failed to parse timestamp string as date: $timestampValue")
            }
            return null
        }


    }

    private lateinit var args: DateRequestDialogArgs

    private lateinit var currentCalendar: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        args = DateRequestDialogArgs.fromBundle(this.arguments ?: Bundle())

        // Uses the current time when no timestamp is given or it fails to parse.
        currentCalendar = args.currentTimestamp?.let {
            parseTimestampString(it)
        } ?: Calendar.getInstance()

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        val year = currentCalendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, matching what DatePickerDialog expects; March is 2.
        val month = (currentCalendar.get(Calendar.MONTH))
        val day = currentCalendar.get(Calendar.DAY_OF_MONTH)


        val datePickerDialog = DatePickerDialog(
            requireContext(),
            this,
            year,
            month,
            day
        )

        // Bounds are set as epoch milliseconds. A missing or unparseable bound leaves that side of
        // the picker open.
        args.minTimestamp?.let {
            val minCalendar = parseTimestampString(it)

            minCalendar?.let {
                datePickerDialog.datePicker.minDate = it.time.time
            }
        }

        args.maxTimestamp?.let {
            val maxCalendar = parseTimestampString(it)

            maxCalendar?.let {
                datePickerDialog.datePicker.maxDate = it.time.time
            }
        }

        return datePickerDialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {

        // Reusing currentCalendar keeps the hour, minute and second of the initial timestamp; only
        // year, month and day change.
        currentCalendar.set(year, month, day)

        val dateString = DateTimeUtils.formatIso8601(currentCalendar.time)
        setFragmentResult(
            getRequestKey(), bundleOf(
                getResultKey() to dateString
            )
        )

    }


}
