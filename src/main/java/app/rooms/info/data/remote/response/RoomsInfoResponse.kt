/*
 * Each annotated field takes its snake_case key or, where given, an alternate key, mostly
 * camelCase. The visible member count arrives as a string, and every field defaults to null when
 * its key is absent.
 */
package app.rooms.info.data.remote.response

import com.google.gson.annotations.SerializedName

/** One room of a class as the rooms server sends it (page element and socket payload). */
open class RoomsInfoResponse(
    @SerializedName(value = "number_of_visible_members", alternate = ["numberOfVisibleMembers"]) val numberOfVisibleMembers: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("domain") val domain: String? = null,
    @SerializedName(value = "room_id", alternate = ["roomId"]) val roomId: String? = null,
    @SerializedName(value = "last_message", alternate = ["lastMessage"]) val lastMessage: LastMessage? = null,
    @SerializedName("members") val members: List<Member>? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("membership") val membership: String? = null,
    @SerializedName(value = "is_active", alternate = ["isActive"]) val isActive: Boolean? = null,
) {
    /**
     * createdAt also accepts the key date; the time stays a string.
     */
    class LastMessage(
        @SerializedName("text") val text: String? = null,
        @SerializedName(value = "created_at", alternate = ["date"]) val createdAt: String? = null,
    )

    /**
     * info is also read from firstMemberInfo, and id and personId are separate keys, each possibly
     * null.
     */
    class Member(
        @SerializedName("id") val id: String? = null,
        @SerializedName(value = "first_name", alternate = ["firstName"]) val firstName: String? = null,
        @SerializedName(value = "person_id", alternate = ["personId"]) val personId: String? = null,
        @SerializedName(value = "last_name", alternate = ["lastName"]) val lastName: String? = null,
        @SerializedName(value = "info", alternate = ["firstMemberInfo"]) val info: String? = null,
    )
}
