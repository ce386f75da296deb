/*
 * Hosts the calendar and idles the main looper for 100 ms. It then checks for twelve months and
 * that the first month's day grid matches a layout computed here.
 */
package app.calendar.month

import android.os.Looper
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.submitassignment.host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {

    @Test
    fun monthsShowTheirDays() {
        val months = host(CalendarFragment()).requireView() as RecyclerView
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(12, months.adapter!!.itemCount)

        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        // If the 1st is a Wednesday (4) and weeks start on Sunday (1), (4 - 1 + 7) % 7 gives 3
        // blanks; adding 7 keeps the result non-negative when the week starts after that day.
        val blanks = (first.get(Calendar.DAY_OF_WEEK) - first.firstDayOfWeek + 7) % 7
        val expected = List(blanks) { "" } + SimpleDateFormat("MMM d", Locale.getDefault()).format(first.time) +
            (2..first.getActualMaximum(Calendar.DAY_OF_MONTH)).map { "$it" }
        val days = (months.findViewHolderForAdapterPosition(0) as CalendarMonthViewHolder).binding.rvMonth
        assertEquals(expected, days.children.map { (it as TextView).text.toString() }.toList())
    }
}
