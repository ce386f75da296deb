/*
 * One page of rooms as received. Pagination keys are read in snake_case or camelCase, numbers
 * arrive as strings, and any missing key leaves its field null.
 */
package app.rooms.info.data.remote.response

import com.google.gson.annotations.SerializedName

class RoomsInfoPageResponse(
    @SerializedName("data") val data: List<RoomsInfoResponse?>? = null,
    @SerializedName("from") val from: String? = null,
    @SerializedName("pagination") val pagination: Pagination? = null,
    @SerializedName("to") val to: String? = null,
) {
    class Pagination(
        @SerializedName(value = "total_records", alternate = ["totalRecords"]) val totalRecords: String? = null,
        @SerializedName(value = "current_page", alternate = ["currentPage"]) val currentPage: String? = null,
    )
}
