package app.rooms.info.mapper

import app.rooms.messages.list.provider.repository.api.model.MessageEnvelope
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomsInfoMapperTest {
    @Test
    fun aRoomWithoutAMemberCountMapsToZeroMembers() {
        val envelope = Gson().fromJson("""{"room_id":"r1","members":[]}""", MessageEnvelope::class.java)
        assertEquals(0, RoomsInfoMapper().toRoomsInfo(envelope, "person-1").numberOfVisibleMembers)
    }
}
