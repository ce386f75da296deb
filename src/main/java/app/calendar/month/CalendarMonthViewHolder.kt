/*
 * Keeps one month item's binding, whose root is that month's day list.
 */
package app.calendar.month

import androidx.recyclerview.widget.RecyclerView
import app.calendar.month.databinding.CalendarMonthItemBinding

class CalendarMonthViewHolder(val binding: CalendarMonthItemBinding) : RecyclerView.ViewHolder(binding.root)
