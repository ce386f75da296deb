/*
 * Builds twelve months of day cells, starting with the current month, once when the view model is
 * created.
 */
package app.calendar.month

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarViewModel : BaseViewModel() {

    /**
     * Built eagerly and never updated, so the twelve-month range stays fixed for the view model's
     * life.
     */
    val months: LiveData<List<CalendarMonth>> = MutableLiveData((0 until 12).map { month(it) })

    private fun month(offset: Int): CalendarMonth {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            // The day is set to 1 before moving months, so starting from the 31st cannot land in
            // the wrong month.
            add(Calendar.MONTH, offset)
        }
        val id = SimpleDateFormat("yyyy-MM", Locale.US).format(calendar.time)
        // Blank cells before day 1 are counted from the locale's first weekday. A month starting
        // Wednesday (4) with Sunday first (1) gives (4-1+7)%7 = 3; with Monday first (2) it gives
        // 2.
        val blanks = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.firstDayOfWeek + 7) % 7
        val days = List(blanks) { CalendarDay("", "") } +
            (1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)).map { day ->
                calendar.set(Calendar.DAY_OF_MONTH, day)
                // The first day also names its month.
                CalendarDay(
                    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time),
                    SimpleDateFormat(if (day == 1) "MMM d" else "d", Locale.getDefault()).format(calendar.time)
                )
            }
        return CalendarMonth(id, days)
    }
}
