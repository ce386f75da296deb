package app.rooms.info.data.remote.response

import com.google.gson.annotations.SerializedName

class RoomsInfoPageResponse(
    @SerializedName("data") private val data: List<RoomsInfoResponse?>? = null,
    @SerializedName("from") private val from: String? = null,
    @SerializedName("pagination") private val pagination: Pagination? = null,
    @SerializedName("to") private val to: String? = null,
) {
    fun a() = data
    fun b() = from
    fun c() = pagination
    fun d() = to

    class Pagination(
        @SerializedName(value = "total_records", alternate = ["totalRecords"]) private val totalRecords: String? = null,
        @SerializedName(value = "current_page", alternate = ["currentPage"]) private val currentPage: String? = null,
    ) {
        fun a() = totalRecords
        fun b() = currentPage
    }
}
