/*
 * Parses the ISO 8601 string once per value and keeps a state pairing that date with today and
 * this-year flags from the focus manager. The effect is keyed on the date, the elapsed-minute
 * count and the state it writes, so a changed value restarts it. For a date already stored, it
 * first sleeps until the next whole minute past that date, which gives a refresh about once a
 * minute.
 */
package app.lazylist.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.data2.FocusManagerHolder
import com.allator.probuild.app.util.DateTimeUtils
import kotlinx.coroutines.delay
import app.core.Logger2

@Composable
fun rememberDayChangeState(isoDate: String?):State<DayChangeState?> {
    val focusManager = FocusManagerHolder.getFocusManager().current

    val parsedDate = remember(isoDate) {
        DateTimeUtils.parseIso8601OrNull(isoDate)
    }
    val state = remember { mutableStateOf<Long?>(null) }

    val dayChangeState = remember {
        mutableStateOf<DayChangeState?>(null)
    }


    // When the date is unchanged, wait until the next full minute before recomputing.
    androidx.compose.runtime.LaunchedEffect(parsedDate, state.value, dayChangeState.value) {
        // When parsing gave null there is no date to check, so the state is left as it is.
        val date = parsedDate ?: return@LaunchedEffect

        if (dayChangeState.value?.date == date) {
            val timeSinceSeek = focusManager.getDateOrNow().time.minus(date.time)
            // Example: if 90,000 ms have passed since the date, 90,000 % 60,000 is 30,000, so the
            // wait is 30,000 ms.
            val timeUntilNextMinute = 60_000L - timeSinceSeek % 60_000L
            delay(timeUntilNextMinute)
        }

        val today = focusManager.getDateOrNow()
        val duration = today.time.minus(date.time)
        val minutes = duration / 60_000L
        state.value = minutes

        dayChangeState.value = DayChangeState(
            isToday = focusManager.isSameDay(date),
            isInCurrentYear = focusManager.isSameYear(date),
            date = date,
        )
        Logger2.debug("RelativeDateState: ${dayChangeState.value}", )
    }

    return dayChangeState
}
