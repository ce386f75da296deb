package app.rooms.info.mapper

import app.api.provider.socket.model.SocketCommand
import app.api.provider.socket.model.SubscribeRequest
import app.common.util.orTrue
import app.common.util.orZero
import app.rooms.info.data.local.entity.RoomsInfo
import app.rooms.info.data.remote.response.RoomsInfoPageResponse
import app.rooms.info.data.remote.response.RoomsInfoResponse
import app.rooms.info.mapper.model.RoomsInfoItem
import app.rooms.info.mapper.model.RoomsInfoPage
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class RoomsInfoMapper{

    fun toRoomsInfo(response:RoomsInfoResponse, personId: String,): RoomsInfo {

        return RoomsInfo(
            roomId = response.d() ?: "",
            name = response.g() ?: "",
            domain = response.c() ?: "",
            description = response.b() ?: "",
            membership = response.h() ?: "",
            numberOfVisibleMembers = response.a()?.toInt() ?: 0,
            lastMessage = response.e()?.a() ?: "",
            members = response.f()?.filter {flt -> flt.c()?.toString()?.let { it != personId}?: true}?.map { it.a() ?: "" } ?: listOf(),
            memberName = response.f()?.filter {flt -> flt.c()?.toString()?.let { it != personId}?: true}?.map {
                (it.b() ?: "").plus(if (!it.b().isNullOrEmpty() && !it.d().isNullOrEmpty()) " " + it.d() else it.d() ?: "")
            } ?: listOf(),
         personId = response.f()?.filter {flt -> flt.c()?.toString()?.let { it != personId}?: true}?.map { it.c() ?: "" } ?: listOf(),
            lastMessageDt = parseDate(response.e()?.b() ?: ""),
            firstMemberInfo = response.f()?.firstOrNull()?.e() ?: "",
            memberCount = response.f()?.size.orZero(),
            isActive = response.i().orTrue()
        )
    }

    fun toRoomsInfoPage(input:RoomsInfoPageResponse?, personId: String,): RoomsInfoPage {


        return RoomsInfoPage(
            data = input?.a()?.map {
                RoomsInfoItem(
                    roomId = it?.d() ?: "",
                    name = it?.g() ?: "",
                    domain = it?.c() ?: "",
                    description = it?.b() ?: "",
                    membership = it?.h() ?: "",
                    numberOfVisibleMembers = it?.a() ?: "",
                    lastMessage = it?.e()?.a() ?: "",
                    members = it?.f()?.filter {flt -> flt.c()?.toString()?.let { it != personId}?: true}?.map { it.a() ?: "" } ?: listOf(),
                    memberName = it?.f()?.filter {flt -> flt.c()?.toString()?.let { it != personId}?: true}?.map {
                        (it.b() ?: "").plus(if (!it.b().isNullOrEmpty() && !it.d().isNullOrEmpty()) " " + it.d() else it.d() ?: "")
                    } ?: listOf(),
                    personId = it?.f()?.filter {flt -> flt.c()?.toString()?.let { it != personId}?: true}?.map { it.c() ?: "" } ?: listOf(),
                    lastMessageDt = it?.e()?.b() ?: "",
                    firstMemberInfo = it?.f()?.firstOrNull()?.e() ?: "",
                    memberCount = it?.f()?.size.orZero(),
                    isActive = it?.i().orTrue(),
                )
            } ?: listOf(),

            from = input?.b() ?: "",
            to = input?.d() ?: "",
            totalRecords = input?.c()?.a()?.toInt().orZero(),
            currentPage = input?.c()?.b()?.toInt() ?: 1,
        )
    }

    fun parseDate(value: String): Date {

        var date: Date? = null
        // An empty string skips parsing and yields the current time.
        if (value.isNotEmpty()) {
            // The pattern expects a 'Z' (UTC) suffix and at least one fraction digit; any other
            // shape makes parse throw ParseException.
            val formatter = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.S'Z'",
                Locale.getDefault()
            )
            formatter.timeZone = TimeZone.getTimeZone("UTC")

            date = formatter.parse(value)
        }

        return date ?: Date()
    }

    fun buildSubscriptionQuery(id: String): String {
        return with(Gson()){
            val sub = toJson(SubscribeRequest(chatSubscription = id))
            // The Subscribe JSON is nested as a string, so Gson escapes it inside the command.
            val command = toJson(SocketCommand( sub ))
            // Strips escaped newline sequences from the serialized command.
            val response = command.replace("\\\\n", "")
            val responseTwo = response.replace("\\\\u003d", "=")
            responseTwo
        }
    }
}
