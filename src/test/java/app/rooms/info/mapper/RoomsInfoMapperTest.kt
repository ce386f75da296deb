/*
 * Checks the rooms info mapper and the message page mapper. A room with no member count maps to
 * zero visible members, and a Z timestamp round-trips as UTC while the default zone is New York,
 * restored in finally.
 */
package app.rooms.info.mapper

import app.rooms.messages.list.provider.repository.api.model.MessageEnvelope
import app.rooms.messages.list.provider.repository.database.entity.MessageResponse
import com.branelor.app.application.MeridianApplication
import com.google.gson.Gson
import messages.list.repository.MessagePageMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RoomsInfoMapperTest {
    @Test
    fun aRoomWithoutAMemberCountMapsToZeroMembers() {
        val envelope = Gson().fromJson("""{"room_id":"r1","members":[]}""", MessageEnvelope::class.java)
        assertEquals(0, RoomsInfoMapper().toRoomsInfo(envelope, "person-1").numberOfVisibleMembers)
    }

    @Test
    fun timestampsEndingInZAreReadAndWrittenAsUtcOnADeviceElsewhere() {
        val deviceZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            // The same instant as the string parsed below, including its 5 ms.
            val instant = Date(1767952800005)
            assertEquals(instant, RoomsInfoMapper().parseDate("2026-01-09T10:00:00.005Z"))
            val repository = (RuntimeEnvironment.getApplication() as MeridianApplication).messagesListRepository
            // Only the date is set; every other field is null.
            val page = MessagePageMapper(repository).apply(listOf(MessageResponse(
                null, null, null, null, null, null, null, instant, null, null, null, null, null, null
            )))
            // Written back with the milliseconds and Z, not shifted to the New York offset.
            assertEquals("2026-01-09T10:00:00.005Z", page.single().date)
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }
}
