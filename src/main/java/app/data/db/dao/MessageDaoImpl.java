/*
 * Stores chat messages in the MessageEntity SQLite table through Room and reads them back. Each
 * write is a suspend call run through CoroutinesRoom.execute inside an explicit transaction, and
 * each read rebuilds ChatMessageDto rows column by column. A message is flattened into eleven
 * columns: attachments become one JSON string, and the optional sender becomes five nullable
 * columns. Every reader maps those columns back the same way, including MessagePagingSource, which
 * borrows this DAO's attachment converter. Paged, one-shot and observed reads share the same
 * column mapping, so a schema change must be mirrored in the insert binding and in every reader.
 */
package app.data.db.dao;

import android.database.Cursor;

import app.data.db.entity.AttachmentConverter;
import app.data.db.entity.AttachmentDto;
import app.data.db.entity.ChatMessageDto;
import app.data.db.entity.MessageSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.Flow;

public final class MessageDaoImpl implements MessageDao {
    /**
     * The database handle shared by every statement, transaction and query below; all writes are
     * scoped to it.
     */
    public final RoomDatabase database;
    /**
     * One converter used both to write attachments to JSON and to parse them back. Keeping a
     * single instance keeps the two directions consistent; MessagePagingSource reaches it through
     * its owner field.
     */
    public final AttachmentConverter attachmentConverter = new AttachmentConverter();
    public final EntityInsertionAdapter<ChatMessageDto> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<ChatMessageDto> deleteAdapter;
    public final SharedSQLiteStatement deleteByThreadStatement;

    public MessageDaoImpl(RoomDatabase database) {


        this.database = database;
        // Binds a message into the eleven placeholders of the insert query, in the exact column
        // order that createQuery lists. Nullable strings get bindNull, because binding a null
        // string directly is not allowed.
        this.insertAdapter = new EntityInsertionAdapter<ChatMessageDto>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ChatMessageDto object) {
                ChatMessageDto entity = (ChatMessageDto) object;
                String messageId = entity.messageId;
                if (messageId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, messageId);
                }
                String chatThreadId = entity.chatThreadId;
                if (chatThreadId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, chatThreadId);
                }
                String content = entity.content;
                if (content == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, content);
                }
                String createdAt = entity.createdAt;
                if (createdAt == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, createdAt);
                }
                List<AttachmentDto> list = entity.attachments;
                // Attachments are always bound as a JSON string, even when the list is null or
                // empty, so the column is never SQL NULL; the null check throws if the converter
                // returns no string.
                String jsonArray = MessageDaoImpl.this.attachmentConverter.gson.toJson(list);
                Intrinsics.checkNotNullExpressionValue(jsonArray, "gson.toJson(attachments)");
                statement.bindString(5, jsonArray);
                statement.bindLong(6, entity.status);
                // A missing sender leaves all five sender columns NULL. Readers treat a row whose
                // five sender columns are all NULL as having no sender, so a sender whose five
                // fields are all null also reads back as null.
                MessageSender sender = entity.sender;
                if (sender != null) {
                    String participantId = sender.participantId;
                    if (participantId == null) {
                        statement.bindNull(7);
                    } else {
                        statement.bindString(7, participantId);
                    }
                    String firstName = sender.firstName;
                    if (firstName == null) {
                        statement.bindNull(8);
                    } else {
                        statement.bindString(8, firstName);
                    }
                    String lastName = sender.lastName;
                    if (lastName == null) {
                        statement.bindNull(9);
                    } else {
                        statement.bindString(9, lastName);
                    }
                    String email = sender.email;
                    if (email == null) {
                        statement.bindNull(10);
                    } else {
                        statement.bindString(10, email);
                    }
                    String avatarUrl = sender.avatarUrl;
                    if (avatarUrl == null) {
                        statement.bindNull(11);
                    } else {
                        statement.bindString(11, avatarUrl);
                    }
                } else {
                    statement.bindNull(7);
                    statement.bindNull(8);
                    statement.bindNull(9);
                    statement.bindNull(10);
                    statement.bindNull(11);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means that a row conflicting on a unique key is overwritten instead
                // of making the insert fail. Re-saving a message therefore updates the stored row
                // in place.
                return "INSERT OR REPLACE INTO `MessageEntity` (`message_id`,`chat_thread_id`,`content`,`created_at`,`attachments`,`status`,`participant_id`,`first_name`,`last_name`,`email`,`avatar_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Deletes by message_id only. Other fields of the passed message are ignored, so any
        // object carrying the right id removes the stored row.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ChatMessageDto>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ChatMessageDto entity) {
                if (entity.messageId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.messageId);
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `MessageEntity` WHERE `message_id` = ?";
            }
        };
        // One shared, reusable statement that clears rows of a thread with status 3. Rows with any
        // other status in that thread, such as pending status 1, are kept.
        this.deleteByThreadStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM MessageEntity WHERE chat_thread_id == ? and status == '3'";
            }
        };
    }

    @Override
    public Object insert(ChatMessageDto message, Continuation<? super Long> continuation) {
        // The true flag runs the callable on Room's transaction executor. insertAndReturnId yields
        // the SQLite row id of the written row.
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            public Long call() throws Exception {
                MessageDaoImpl.this.database.beginTransaction();
                try {
                    Long rowId = Long.valueOf(MessageDaoImpl.this.insertAdapter.insertAndReturnId(message));
                    // setTransactionSuccessful must come before endTransaction; if the insert
                    // throws, it is skipped and endTransaction rolls the write back.
                    MessageDaoImpl.this.database.setTransactionSuccessful();
                    return rowId;
                } finally {
                    MessageDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(ChatMessageDto message, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                MessageDaoImpl.this.database.beginTransaction();
                try {
                    // The delete adapter is used as a plain shared statement and bound by hand.
                    // The acquired statement must be released in finally so the next caller can
                    // reuse it even when the delete throws.
                    SharedSQLiteStatement deleteStatement = MessageDaoImpl.this.deleteAdapter;
                    SupportSQLiteStatement statement = deleteStatement.acquire();
                    try {
                        String messageId = message.messageId;
                        if (messageId == null) {
                            statement.bindNull(1);
                        } else {
                            statement.bindString(1, messageId);
                        }
                        statement.executeUpdateDelete();
                    } finally {
                        deleteStatement.release(statement);
                    }
                    MessageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MessageDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByThread(final String chatThreadId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                // The statement is acquired and bound before the transaction opens. It is released
                // only after endTransaction, so it stays owned for the whole write.
                SupportSQLiteStatement statement = MessageDaoImpl.this.deleteByThreadStatement.acquire();
                String threadId = chatThreadId;
                if (threadId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, threadId);
                }
                MessageDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    MessageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MessageDaoImpl.this.database.endTransaction();
                    MessageDaoImpl.this.deleteByThreadStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public DataSource.Factory<Integer, ChatMessageDto> getMessagesPaged(String chatThreadId) {
        // Sorts by status first, so every row with a lower status comes before any row with a
        // higher status. Within one status, created_at is compared as text, descending; for
        // example, a status 1 row always precedes a status 3 row, whatever their timestamps.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE chat_thread_id == ? ORDER BY status ASC, created_at DESC ", 1);
        query.bindString(1, chatThreadId);
        // Each create() returns a fresh MessagePagingSource over the same bound query. The source
        // watches MessageEntity, so a change to that table invalidates it and paging asks for a
        // new one.
        return (DataSource.Factory) new DataSource.Factory<Integer, ChatMessageDto>() {
            @Override
            public DataSource create() { 
                return new MessagePagingSource(MessageDaoImpl.this, MessageDaoImpl.this.database, query, false, "MessageEntity");
            }
        };
    }

    @Override 
    public Object getMessageById(final String messageId, Continuation<? super ChatMessageDto> continuation) {
        // This query is used once, so it is released in the finally block below, after the cursor
        // is closed.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE message_id = ?", 1);
        if (messageId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, messageId);
        }
        // The false flag runs this read outside a transaction; the result comes back through the
        // continuation.
        return CoroutinesRoom.execute(this.database, false, new Callable<ChatMessageDto>() {
            @Override
            public ChatMessageDto call() throws Exception {
                ChatMessageDto _result;
                Cursor _cursor = DBUtil.query(MessageDaoImpl.this.database, query, false, null);
                try {
                    // Column indexes are looked up by name, which throws if a column is missing,
                    // so the SELECT * column order does not matter.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
                    int _cursorIndexOfChatThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_thread_id");
                    int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
                    int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participant_id");
                    int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
                    int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
                    int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
                    int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
                    // Only the first matching row is read. If no row matches, the result is null
                    // rather than an exception.
                    if (_cursor.moveToFirst()) {
                        String tmpMessageId = _cursor.getString(columnIndexOrThrow);
                        String tmpChatThreadId = _cursor.getString(_cursorIndexOfChatThreadId);
                        String tmpContent = _cursor.getString(_cursorIndexOfContent);
                        String tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
                        String _tmp = _cursor.getString(_cursorIndexOfAttachments);
                        // Parses the JSON stored by the insert binding back into an attachment
                        // list.
                        List<AttachmentDto> tmpAttachments = MessageDaoImpl.this.attachmentConverter.fromJson(_tmp);
                        int tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        MessageSender tmpSender = (_cursor.isNull(_cursorIndexOfParticipantId) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfAvatarUrl)) ? null : new MessageSender(_cursor.getString(_cursorIndexOfParticipantId), _cursor.getString(_cursorIndexOfFirstName), _cursor.getString(_cursorIndexOfLastName), _cursor.getString(_cursorIndexOfEmail), _cursor.getString(_cursorIndexOfAvatarUrl));
                        _result = new ChatMessageDto(tmpMessageId, tmpChatThreadId, tmpContent, tmpCreatedAt, tmpAttachments, tmpStatus, tmpSender);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the query is released, and both happen whether
                    // mapping succeeds or throws.
                    _cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Flow<List<ChatMessageDto>> observePendingMessages(String chatThreadId) {
        // Watches the thread's rows with status 1, the status the message item shows as sending,
        // newest created_at first.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE chat_thread_id == ? and status == '1' ORDER BY created_at DESC", 1);
        if (chatThreadId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, chatThreadId);
        }
        // Room re-runs call() each time MessageEntity changes and emits the new list. For this
        // reason the query is not released after each run: it is released in finalize, once the
        // callable is no longer reachable.
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"MessageEntity"}, new Callable<List<ChatMessageDto>>() {
            public void finalize() {
                query.release();
            }

            @Override
            public List<ChatMessageDto> call() throws Exception {
                ArrayList<ChatMessageDto> _result;
                Cursor _cursor = DBUtil.query(MessageDaoImpl.this.database, query, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
                    int _cursorIndexOfChatThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_thread_id");
                    int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
                    int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participant_id");
                    int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
                    int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
                    int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
                    int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
                    // Pre-sized to the cursor's row count; no rows yields an empty list, never
                    // null.
                    _result = new ArrayList<ChatMessageDto>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String tmpMessageId = _cursor.getString(columnIndexOrThrow);
                        String tmpChatThreadId = _cursor.getString(_cursorIndexOfChatThreadId);
                        String tmpContent = _cursor.getString(_cursorIndexOfContent);
                        String tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
                        String _tmp = _cursor.getString(_cursorIndexOfAttachments);
                        List<AttachmentDto> tmpAttachments = MessageDaoImpl.this.attachmentConverter.fromJson(_tmp);
                        int tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        // Uses the same all-five-NULL rule as the other readers to decide between
                        // no sender and a sender object.
                        MessageSender tmpSender = (_cursor.isNull(_cursorIndexOfParticipantId) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfAvatarUrl)) ? null : new MessageSender(_cursor.getString(_cursorIndexOfParticipantId), _cursor.getString(_cursorIndexOfFirstName), _cursor.getString(_cursorIndexOfLastName), _cursor.getString(_cursorIndexOfEmail), _cursor.getString(_cursorIndexOfAvatarUrl));
                        _result.add(new ChatMessageDto(tmpMessageId, tmpChatThreadId, tmpContent, tmpCreatedAt, tmpAttachments, tmpStatus, tmpSender));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public Object insertAll(final List<ChatMessageDto> list, Continuation<? super Unit> continuation) {
        // All messages are written in one transaction, so a failure on any item rolls back the
        // whole batch. An empty list commits with no rows written.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                MessageDaoImpl.this.database.beginTransaction();
                try {
                    EntityInsertionAdapter<ChatMessageDto> insertAdapter = MessageDaoImpl.this.insertAdapter;
                    Iterable<ChatMessageDto> iterable = list;
                    insertAdapter.insert(iterable);
                    MessageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MessageDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }
}
