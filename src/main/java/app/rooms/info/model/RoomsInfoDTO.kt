/*
 * Carries the whoami account fields from the API, and every field is nullable, so any key missing
 * from the JSON stays null.
 */
package app.rooms.info.model

import com.google.gson.annotations.SerializedName

/**
 * When Gson parses JSON, each field reads its snake_case key or the camelCase alternate. When it
 * serializes, it writes the snake_case key.
 */
data class RoomsInfoDTO(
    @SerializedName(value = "archived_at", alternate = ["archivedAt"])
        val archivedAt: String?,
        @SerializedName(value = "avatar_url", alternate = ["avatarUrl"])
        val avatarUrl: String?,
        @SerializedName(value = "client_id", alternate = ["clientId"])
        val clientId: String?,
        @SerializedName(value = "created_at", alternate = ["createdAt"])
        val createdAt: String?,
        @SerializedName(value = "district_id", alternate = ["districtId"])
        val districtId: String?,
        @SerializedName(value = "email")
        val email: String?,
        @SerializedName(value = "entity_type", alternate = ["entityType"])
        val entityType: String?,
        @SerializedName(value = "first_name", alternate = ["firstName"])
        val firstName: String?,
        @SerializedName(value = "last_name", alternate = ["lastName"])
        val lastName: String?,
        @SerializedName(value = "person_id", alternate = ["personId"])
        val personId: String?,
        @SerializedName(value = "updated_at", alternate = ["updatedAt"])
        val updatedAt: String?,
        @SerializedName(value = "user_id", alternate = ["userId"])
        val userId: String?,
        )
