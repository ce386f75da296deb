package app.rooms.info.data.remote.response

import com.google.gson.annotations.SerializedName

/** One room of a class as the rooms server sends it (page element and socket payload). */
open class RoomsInfoResponse(
    @SerializedName(value = "number_of_visible_members", alternate = ["numberOfVisibleMembers"]) private val numberOfVisibleMembers: String? = null,
    @SerializedName("description") private val description: String? = null,
    @SerializedName("domain") private val domain: String? = null,
    @SerializedName(value = "room_id", alternate = ["roomId"]) private val roomId: String? = null,
    @SerializedName(value = "last_message", alternate = ["lastMessage"]) private val lastMessage: LastMessage? = null,
    @SerializedName("members") private val members: List<Member>? = null,
    @SerializedName("name") private val name: String? = null,
    @SerializedName("membership") private val membership: String? = null,
    @SerializedName(value = "is_active", alternate = ["isActive"]) private val isActive: Boolean? = null,
) {
    fun a() = numberOfVisibleMembers
    fun b() = description
    fun c() = domain
    fun d() = roomId
    fun e() = lastMessage
    fun f() = members
    fun g() = name
    fun h() = membership
    fun i() = isActive

    class LastMessage(
        @SerializedName("text") private val text: String? = null,
        @SerializedName(value = "created_at", alternate = ["date"]) private val createdAt: String? = null,
    ) {
        fun a() = text
        fun b() = createdAt
    }

    class Member(
        @SerializedName("id") private val id: String? = null,
        @SerializedName(value = "first_name", alternate = ["firstName"]) private val firstName: String? = null,
        @SerializedName(value = "person_id", alternate = ["personId"]) private val personId: String? = null,
        @SerializedName(value = "last_name", alternate = ["lastName"]) private val lastName: String? = null,
        @SerializedName(value = "info", alternate = ["firstMemberInfo"]) private val info: String? = null,
    ) {
        fun a() = id
        fun b() = firstName
        fun c() = personId
        fun d() = lastName
        fun e() = info
    }
}
