/*
 * Turns room responses into local RoomsInfo records and page models, and builds the JSON text for
 * a socket chat subscription. Both room mappers replace missing values with empty strings, zeros
 * or empty lists and leave out the member whose personId equals the given id. Only toRoomsInfo
 * turns the last message time into a Date through parseDate; the page mapper keeps the raw string.
 */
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

    /**
     * Members whose personId equals personId are dropped from members, memberName and the personId
     * list, while members with no personId stay. All three lists use the same filter, so index i
     * is the same member in each, but firstMemberInfo and memberCount read the unfiltered list. A
     * space joins the names only when both are non-empty: first "X" with last "Y" gives "X Y", and
     * first "X" with last null gives "X".
     */
    fun toRoomsInfo(response:RoomsInfoResponse, personId: String,): RoomsInfo {

        return RoomsInfo(
            roomId = response.roomId ?: "",
            name = response.name ?: "",
            domain = response.domain ?: "",
            description = response.description ?: "",
            membership = response.membership ?: "",
            numberOfVisibleMembers = response.numberOfVisibleMembers?.toInt() ?: 0,
            lastMessage = response.lastMessage?.text ?: "",
            members = response.members?.filter {flt -> flt.personId?.toString()?.let { it != personId}?: true}?.map { it.id ?: "" } ?: listOf(),
            memberName = response.members?.filter {flt -> flt.personId?.toString()?.let { it != personId}?: true}?.map {
                (it.firstName ?: "").plus(if (!it.firstName.isNullOrEmpty() && !it.lastName.isNullOrEmpty()) " " + it.lastName else it.lastName ?: "")
            } ?: listOf(),
         personId = response.members?.filter {flt -> flt.personId?.toString()?.let { it != personId}?: true}?.map { it.personId ?: "" } ?: listOf(),
            lastMessageDt = parseDate(response.lastMessage?.createdAt ?: ""),
            firstMemberInfo = response.members?.firstOrNull()?.info ?: "",
            memberCount = response.members?.size.orZero(),
            isActive = response.isActive.orTrue()
        )
    }

    /**
     * A null input or null data gives an empty list, a missing page number becomes 1, and
     * numberOfVisibleMembers and lastMessageDt are copied as given rather than converted.
     */
    fun toRoomsInfoPage(input:RoomsInfoPageResponse?, personId: String,): RoomsInfoPage {


        return RoomsInfoPage(
            data = input?.data?.map {
                RoomsInfoItem(
                    roomId = it?.roomId ?: "",
                    name = it?.name ?: "",
                    domain = it?.domain ?: "",
                    description = it?.description ?: "",
                    membership = it?.membership ?: "",
                    numberOfVisibleMembers = it?.numberOfVisibleMembers ?: "",
                    lastMessage = it?.lastMessage?.text ?: "",
                    members = it?.members?.filter {flt -> flt.personId?.toString()?.let { it != personId}?: true}?.map { it.id ?: "" } ?: listOf(),
                    memberName = it?.members?.filter {flt -> flt.personId?.toString()?.let { it != personId}?: true}?.map {
                        (it.firstName ?: "").plus(if (!it.firstName.isNullOrEmpty() && !it.lastName.isNullOrEmpty()) " " + it.lastName else it.lastName ?: "")
                    } ?: listOf(),
                    personId = it?.members?.filter {flt -> flt.personId?.toString()?.let { it != personId}?: true}?.map { it.personId ?: "" } ?: listOf(),
                    lastMessageDt = it?.lastMessage?.createdAt ?: "",
                    firstMemberInfo = it?.members?.firstOrNull()?.info ?: "",
                    memberCount = it?.members?.size.orZero(),
                    isActive = it?.isActive.orTrue(),
                )
            } ?: listOf(),

            from = input?.from ?: "",
            to = input?.to ?: "",
            totalRecords = input?.pagination?.totalRecords?.toInt().orZero(),
            currentPage = input?.pagination?.currentPage?.toInt() ?: 1,
        )
    }

    /**
     * An empty value returns the current time, and each call creates its own formatter, so no
     * formatter instance is shared between calls.
     */
    fun parseDate(value: String): Date {

        var date: Date? = null
        if (value.isNotEmpty()) {
            // The pattern expects a 'Z' (UTC) suffix and at least one fraction digit; any other
            // shape makes parse throw ParseException.
            val formatter = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.S'Z'",
                Locale.getDefault()
            )
            // Reading the text as UTC gives the literal Z suffix its meaning; otherwise the time
            // would be read in the device's zone.
            formatter.timeZone = TimeZone.getTimeZone("UTC")

            date = formatter.parse(value)
        }

        return date ?: Date()
    }

    /**
     * The subscribe request is serialized, and that JSON string is then wrapped in a SocketCommand
     * and serialized again, so the inner JSON arrives as an escaped string value.
     */
    fun buildSubscriptionQuery(id: String): String {
        return with(Gson()){
            val sub = toJson(SubscribeRequest(chatSubscription = id))
            val command = toJson(SocketCommand( sub ))
            val response = command.replace("\\\\n", "")
            val responseTwo = response.replace("\\\\u003d", "=")
            responseTwo
        }
    }
}
