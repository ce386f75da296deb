/*
 * Checks the date string helpers with the default zone forced to New York, restoring the device
 * zone in finally so later tests are unaffected.
 */
package app.common.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.TimeZone

class CommonUtilsKtTest {
    @Test
    fun dateTimesAreReadAsWrittenAndShownInTheDeviceZone() {
        val deviceZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            assertNull((null as String?).parseCalendarDate())
            // The input carries no zone, so the time is kept as written.
            assertEquals("12:30PM", "2026-01-09 12:30".formatTime12Hour())
            // 15:30 UTC is 10:30 in New York; a six-digit fraction is under a second.
            assertEquals("10:30 AM", "2026-01-09T15:30:00Z".getISO8601FormattedTime())
            assertEquals("10:30 AM", "2026-01-09T15:30:00.999999Z".getISOFormattedTimeWithMillisecs())
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }
}
