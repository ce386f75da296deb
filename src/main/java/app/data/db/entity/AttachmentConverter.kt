package app.data.db.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Attachments <-> the JSON text of the `attachments` column. */
class AttachmentConverter {
    @JvmField val gson = Gson()

    /**
     * A null JSON text, or the JSON literal null, yields an empty list.
     */
    fun fromJson(json: String?): List<AttachmentDto> =
        gson.fromJson<List<AttachmentDto>>(json, object : TypeToken<List<AttachmentDto>>() {}.type).orEmpty()
}
