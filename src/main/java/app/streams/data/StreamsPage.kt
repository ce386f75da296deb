/*
 * One page of streams; defaults describe an empty page with no profile.
 */
package app.streams.data

import com.schoolapp.classes.data.model.entity.Profile
import app.streams.model.StreamUI

data class StreamsPage(
    val profile: Profile? = null,
    val totalPages: Int = 0,
    val streams: List<StreamUI> = emptyList()
)
