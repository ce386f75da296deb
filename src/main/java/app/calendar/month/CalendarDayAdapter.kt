/*
 * Shows a list of calendar day cells as text, one item per cell.
 */
package app.calendar.month

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branelor.meridiantx.R

class CalendarDayAdapter(val viewModel: CalendarViewModel) : RecyclerView.Adapter<CalendarDayAdapter.DayViewHolder>() {

    private var days: List<CalendarDay> = emptyList()

    /**
     * Replaces the whole list and redraws every item, since no diff is computed.
     */
    fun setDays(days: List<CalendarDay>) {
        this.days = days
        notifyDataSetChanged()
    }

    override fun getItemCount() = days.size

    /**
     * The day item layout's root must be a TextView, or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DayViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.calendar_day_item, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        // Blank leading cells have an empty label, so they render as empty text.
        holder.dayText.text = days[position].label
    }

    class DayViewHolder(val dayText: TextView) : RecyclerView.ViewHolder(dayText)
}
