package app.calendar.month

/** A month ("yyyy-MM") and its day cells, blank cells first so day 1 falls on its weekday. */
data class CalendarMonth(val id: String, val days: List<CalendarDay>)

/** A day cell: its date ("yyyy-MM-dd") and the text shown; both empty for a blank cell. */
data class CalendarDay(val date: String, val label: String)
