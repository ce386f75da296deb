/*
 * Shows a list of months in a RecyclerView, where each row holds a nested list driven by a
 * CalendarDayAdapter that shares this adapter's viewModel. When a new month list is submitted,
 * diffCallback decides which rows to rebind, and binding passes that month's days to the row's day
 * adapter.
 */
package app.calendar.month

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.calendar.month.databinding.CalendarMonthItemBinding

class CalendarMonthAdapter(val viewModel: CalendarViewModel) :
    ListAdapter<CalendarMonth, RecyclerView.ViewHolder>(diffCallback) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CalendarMonthItemBinding.inflate(inflater, parent, false)
        // Each row gets its own day adapter once, when it is created; a recycled row keeps that
        // adapter and only has its days replaced in onBindViewHolder.
        binding.rvMonth.adapter = CalendarDayAdapter(viewModel)
        return CalendarMonthViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        (holder as CalendarMonthViewHolder).binding.rvMonth.adapter?.let { months ->
            (months as? CalendarDayAdapter)?.setDays(item.days)
        }
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<CalendarMonth>() {

            override fun areContentsTheSame(
                oldItem: CalendarMonth,
                newItem: CalendarMonth
            ): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: CalendarMonth,
                newItem: CalendarMonth
            ): Boolean {
                // Rows count as the same month when their ids match; a month with the same id but
                // unequal data is rebound in place rather than moved.
                return oldItem.id == newItem.id
            }
        }
    }
}
