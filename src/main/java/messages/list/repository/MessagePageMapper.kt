/*
 * Turns a page of nullable message responses into display items, one item per entry in the same
 * order. Every absent field is replaced by an empty string, an empty list, zero or false. A
 * missing code becomes "0". Dates are written as UTC text with milliseconds.
 */
package messages.list.repository

import androidx.arch.core.util.Function
import app.common.util.orFalse
import app.common.util.orZero
import app.rooms.messages.list.provider.mapper.model.MessageItem
import app.rooms.messages.list.provider.repository.database.entity.MessageResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A null entry in the page still yields an item, with every field set to its default. A new date
 * formatter is built for each entry, so no formatter is shared between calls.
 */
internal class MessagePageMapper(private val repository: MessagesListRepository) :
    Function<List<MessageResponse?>, List<MessageItem>> {

    /**
     * A missing date becomes now, written in UTC with three millisecond digits.
     */
    override fun apply(page: List<MessageResponse?>): List<MessageItem> =
        page.map { MessageItem(
            id = it?.id ?: "",
            name = it?.name ?: "",
            email = it?.email ?: "",
            avatar = it?.avatar ?: "",
            role = it?.role ?: "",
            code = it?.code.orZero().toString(),
            status = it?.status ?: "",
            date =  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it?.date ?: Date()),
            attachments = it?.attachments ?: listOf(),
            reactions = it?.reactions ?: listOf(),
            recipients = it?.recipients ?: listOf(),
            content = it?.content ?: "",
            priority = it?.priority.orZero(),
            isRead = it?.isRead.orFalse()
        ) }
}
