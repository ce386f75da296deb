/*
 * Turns Room cursor pages of MessageEntity rows into ChatMessageDto objects for the paging
 * library. The LimitOffsetDataSource base class runs the DAO's paged query, adding a row limit and
 * offset, and hands each page's cursor to convertRows. Column mapping follows the same rules as
 * MessageDaoImpl's readers. The attachment parser is borrowed from the owning DAO, so the JSON
 * written on insert is read with the same converter.
 */
package app.data.db.dao;

import android.database.Cursor;

import app.data.db.entity.AttachmentDto;
import app.data.db.entity.ChatMessageDto;
import app.data.db.entity.MessageSender;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

public class MessagePagingSource extends LimitOffsetDataSource<ChatMessageDto> {
    /**
     * The DAO that created this source; only its attachment converter is used here.
     */
    public final MessageDaoImpl owner;

    /**
     * The tables argument lists the tables whose changes invalidate this source; the DAO passes
     * MessageEntity.
     */
    public MessagePagingSource(MessageDaoImpl owner, RoomDatabase roomDatabase, RoomSQLiteQuery roomSQLiteQuery, boolean inTransaction, String... tables) {
        super(roomDatabase, roomSQLiteQuery, inTransaction, tables);
        this.owner = owner;
    }

    @Override
    public List<ChatMessageDto> convertRows(Cursor cursor) {
        int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
        int _cursorIndexOfChatThreadId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_thread_id");
        int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
        int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
        int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(cursor, "attachments");
        int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
        int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(cursor, "participant_id");
        int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(cursor, "first_name");
        int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(cursor, "last_name");
        int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(cursor, "email");
        int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(cursor, "avatar_url");
        // Sized to the page's row count; an empty page gives an empty list.
        ArrayList<ChatMessageDto> _result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            String tmpMessageId = cursor.getString(_cursorIndexOfMessageId);
            String tmpChatThreadId = cursor.getString(_cursorIndexOfChatThreadId);
            String tmpContent = cursor.getString(_cursorIndexOfContent);
            String tmpCreatedAt = cursor.getString(_cursorIndexOfCreatedAt);
            String _tmp = cursor.getString(_cursorIndexOfAttachments);
            // Parses the stored attachment JSON with the DAO's shared converter, the same one used
            // when the row was written.
            List<AttachmentDto> tmpAttachments = this.owner.attachmentConverter.fromJson(_tmp);
            int tmpStatus = cursor.getInt(_cursorIndexOfStatus);
            MessageSender tmpSender;
            // A sender object is created only when at least one of its five columns is non-null. A
            // row whose five sender columns are all NULL yields a null sender, matching how the
            // DAO binds a missing sender.
            if (cursor.isNull(_cursorIndexOfParticipantId) && cursor.isNull(_cursorIndexOfFirstName) && cursor.isNull(_cursorIndexOfLastName) && cursor.isNull(_cursorIndexOfEmail) && cursor.isNull(_cursorIndexOfAvatarUrl)) {
                tmpSender = null;
            } else {
                String tmpParticipantId = cursor.getString(_cursorIndexOfParticipantId);
                String tmpFirstName = cursor.getString(_cursorIndexOfFirstName);
                String tmpLastName = cursor.getString(_cursorIndexOfLastName);
                String tmpEmail = cursor.getString(_cursorIndexOfEmail);
                String tmpAvatarUrl = cursor.getString(_cursorIndexOfAvatarUrl);
                tmpSender = new MessageSender(tmpParticipantId, tmpFirstName, tmpLastName, tmpEmail, tmpAvatarUrl);
            }
            _result.add(new ChatMessageDto(tmpMessageId, tmpChatThreadId, tmpContent, tmpCreatedAt, tmpAttachments, tmpStatus, tmpSender));
        }
        return _result;
    }
}
