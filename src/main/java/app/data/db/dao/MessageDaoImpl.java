package app.data.db.dao;

import android.database.Cursor;

import app.data.db.entity.AttachmentConverter;
import app.data.db.entity.AttachmentDto;
import app.data.db.entity.ChatMessageDto;
import app.data.db.entity.MessageSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import p.s.g;
import p.u.e;
import p.u.f;
import p.u.k;
import p.u.s_2;
import p.u.v_2;

import t.n_2;
import t.t.c.j;

/**
 * Room-style DAO for MessageEntity. Attachments are stored as one JSON text column, and the sender
 * is spread over five nullable columns.
 */
public final class MessageDaoImpl implements MessageDao {
    public final k database;
    public final AttachmentConverter attachmentConverter = new AttachmentConverter();
    public final f<ChatMessageDto> insertAdapter;
    public final e<ChatMessageDto> deleteAdapter;
    public final v_2 deleteByThreadStatement;

    public MessageDaoImpl(k database) {


        this.database = database;
        this.insertAdapter = new f<ChatMessageDto>(database) {
            @Override
            public void d(p.w.a.f.f statement, Object object) {
                ChatMessageDto entity = (ChatMessageDto) object;
                String messageId = entity.messageId;
                if (messageId == null) {
                    statement.i.bindNull(1);
                } else {
                    statement.i.bindString(1, messageId);
                }
                String chatThreadId = entity.chatThreadId;
                if (chatThreadId == null) {
                    statement.i.bindNull(2);
                } else {
                    statement.i.bindString(2, chatThreadId);
                }
                String content = entity.content;
                if (content == null) {
                    statement.i.bindNull(3);
                } else {
                    statement.i.bindString(3, content);
                }
                String createdAt = entity.createdAt;
                if (createdAt == null) {
                    statement.i.bindNull(4);
                } else {
                    statement.i.bindString(4, createdAt);
                }
                List<AttachmentDto> list = entity.attachments;
                String jsonArray = MessageDaoImpl.this.attachmentConverter.gson.g(list);
                j.d(jsonArray, "gson.toJson(attachments)");
                // Attachments are always bound as a string. A null list is serialized by Gson, so
                // it is not bound as SQL NULL.
                statement.i.bindString(5, jsonArray);
                statement.i.bindLong(6, entity.status);
                MessageSender sender = entity.sender;
                if (sender != null) {
                    String participantId = sender.participantId;
                    if (participantId == null) {
                        statement.i.bindNull(7);
                    } else {
                        statement.i.bindString(7, participantId);
                    }
                    String firstName = sender.firstName;
                    if (firstName == null) {
                        statement.i.bindNull(8);
                    } else {
                        statement.i.bindString(8, firstName);
                    }
                    String lastName = sender.lastName;
                    if (lastName == null) {
                        statement.i.bindNull(9);
                    } else {
                        statement.i.bindString(9, lastName);
                    }
                    String email = sender.email;
                    if (email == null) {
                        statement.i.bindNull(10);
                    } else {
                        statement.i.bindString(10, email);
                    }
                    String avatarUrl = sender.avatarUrl;
                    if (avatarUrl == null) {
                        statement.i.bindNull(11);
                    } else {
                        statement.i.bindString(11, avatarUrl);
                    }
                } else {
                    statement.i.bindNull(7);
                    statement.i.bindNull(8);
                    statement.i.bindNull(9);
                    statement.i.bindNull(10);
                    statement.i.bindNull(11);
                }
            }

            @Override
            public String b() {
                // OR REPLACE means inserting an existing message_id overwrites that row instead of
                // failing.
                return "INSERT OR REPLACE INTO `MessageEntity` (`message_id`,`chat_thread_id`,`content`,`created_at`,`attachments`,`status`,`participant_id`,`first_name`,`last_name`,`email`,`avatar_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new e<ChatMessageDto>(database) {
            @Override
            public String b() {
                return "DELETE FROM `MessageEntity` WHERE `message_id` = ?";
            }
        };
        this.deleteByThreadStatement = new v_2(database) {
            @Override
            public String b() {
                // Removes only rows of the thread with status 3. Rows with other statuses are
                // kept.
                return "DELETE FROM MessageEntity WHERE chat_thread_id == ? and status == '3'";
            }
        };
    }

    @Override
    public Object insert(ChatMessageDto message, t.r.d_2<? super Long> continuation) {
        // Runs in a write transaction. The row id is returned only after the transaction is marked
        // successful.
        return p.u.c.b(this.database, true, new Callable<Long>() {
            public Long call() throws Exception {
                MessageDaoImpl.this.database.c();
                try {
                    Long rowId = Long.valueOf(MessageDaoImpl.this.insertAdapter.f(message));
                    MessageDaoImpl.this.database.l();
                    return rowId;
                } finally {
                    // Ends the transaction on every path. If the success mark was not reached, the
                    // insert is rolled back.
                    MessageDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(ChatMessageDto message, t.r.d_2<? super n_2> continuation) {
        return p.u.c.b(this.database, true, new Callable<n_2>() {
            public n_2 call() throws Exception {
                MessageDaoImpl.this.database.c();
                try {
                    v_2 deleteStatement = MessageDaoImpl.this.deleteAdapter;
                    p.w.a.f.f statement = deleteStatement.a();
                    try {
                        // Deletion matches only message_id. The other fields of the object are
                        // ignored.
                        String messageId = message.messageId;
                        if (messageId == null) {
                            statement.i.bindNull(1);
                        } else {
                            statement.i.bindString(1, messageId);
                        }
                        statement.e();
                    } finally {
                        // Gives the statement back before the transaction ends, so it can be
                        // reused.
                        deleteStatement.c(statement);
                    }
                    MessageDaoImpl.this.database.l();
                    return n_2.a;
                } finally {
                    MessageDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByThread(final String chatThreadId, t.r.d_2<? super n_2> continuation) {
        return p.u.c.b(this.database, true, new Callable<n_2>() {
            public n_2 call() throws Exception {
                // The thread id is bound before the transaction begins. The statement is released
                // only after the transaction ends, in the finally block.
                p.w.a.f.f statement = MessageDaoImpl.this.deleteByThreadStatement.a();
                String threadId = chatThreadId;
                if (threadId == null) {
                    statement.i.bindNull(1);
                } else {
                    statement.i.bindString(1, threadId);
                }
                MessageDaoImpl.this.database.c();
                try {
                    statement.e();
                    MessageDaoImpl.this.database.l();
                    return n_2.a;
                } finally {
                    MessageDaoImpl.this.database.g();
                    MessageDaoImpl.this.deleteByThreadStatement.c(statement);
                }
            }
        }, continuation);
    }

    @Override
    public g.a<Integer, ChatMessageDto> getMessagesPaged(String message) {
        // Sorts by status first, then newest created_at. created_at is text, so "newest" follows
        // string order, which is correct only for sortable formats such as ISO-8601.
        final s_2 query = s_2.f("SELECT * FROM MessageEntity WHERE chat_thread_id == ? ORDER BY status ASC, created_at DESC ", 1);
        // Unlike the other queries, this one has no null check before binding.
        query.s(1, message);
        return (g.a) new g.a<Integer, ChatMessageDto>() {
            @Override
            public g a() { 
                // Each call builds a new paging source over the same bound query, watching the
                // MessageEntity table.
                return new MessagePagingSource(MessageDaoImpl.this, MessageDaoImpl.this.database, query, false, "MessageEntity");
            }
        };
    }

    @Override 
    public Object getMessageById(final String messageId, t.r.d_2<? super ChatMessageDto> continuation) {
        final s_2 query = s_2.f("SELECT * FROM MessageEntity WHERE message_id = ?", 1);
        // A null id binds NULL. Since "= NULL" never matches, the result is then null.
        if (messageId == null) {
            query.k(1);
        } else {
            query.s(1, messageId);
        }
        return p.u.c.b(this.database, false, new Callable<ChatMessageDto>() {
            @Override
            public ChatMessageDto call() throws Exception {
                ChatMessageDto _result;
                Cursor _cursor = p.u.a0.b.b(MessageDaoImpl.this.database, query, false, null);
                try {
                    int columnIndexOrThrow = p.t.a.h(_cursor, "message_id");
                    int _cursorIndexOfChatThreadId = p.t.a.h(_cursor, "chat_thread_id");
                    int _cursorIndexOfContent = p.t.a.h(_cursor, "content");
                    int _cursorIndexOfCreatedAt = p.t.a.h(_cursor, "created_at");
                    int _cursorIndexOfAttachments = p.t.a.h(_cursor, "attachments");
                    int _cursorIndexOfStatus = p.t.a.h(_cursor, "status");
                    int _cursorIndexOfParticipantId = p.t.a.h(_cursor, "participant_id");
                    int _cursorIndexOfFirstName = p.t.a.h(_cursor, "first_name");
                    int _cursorIndexOfLastName = p.t.a.h(_cursor, "last_name");
                    int _cursorIndexOfEmail = p.t.a.h(_cursor, "email");
                    int _cursorIndexOfAvatarUrl = p.t.a.h(_cursor, "avatar_url");
                    // Only the first row is read. With no row the result is null.
                    if (_cursor.moveToFirst()) {
                        String tmpMessageId = _cursor.getString(columnIndexOrThrow);
                        String tmpChatThreadId = _cursor.getString(_cursorIndexOfChatThreadId);
                        String tmpContent = _cursor.getString(_cursorIndexOfContent);
                        String tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
                        String _tmp = _cursor.getString(_cursorIndexOfAttachments);
                        List<AttachmentDto> tmpAttachments = MessageDaoImpl.this.attachmentConverter.fromJson(_tmp);
                        int tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        MessageSender tmpSender = (_cursor.isNull(_cursorIndexOfParticipantId) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfAvatarUrl)) ? null : new MessageSender(_cursor.getString(_cursorIndexOfParticipantId), _cursor.getString(_cursorIndexOfFirstName), _cursor.getString(_cursorIndexOfLastName), _cursor.getString(_cursorIndexOfEmail), _cursor.getString(_cursorIndexOfAvatarUrl));
                        _result = new ChatMessageDto(tmpMessageId, tmpChatThreadId, tmpContent, tmpCreatedAt, tmpAttachments, tmpStatus, tmpSender);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The query is released after this one read, so it must not be run again.
                    query.w();
                }
            }
        }, continuation);
    }

    @Override
    public n.a.j2.c<List<ChatMessageDto>> observePendingMessages(String message) {
        final s_2 query = s_2.f("SELECT * FROM MessageEntity WHERE chat_thread_id == ? and status == '1' ORDER BY created_at DESC", 1);
        if (message == null) {
            query.k(1);
        } else {
            query.s(1, message);
        }
        return p.u.c.a(this.database, false, new String[]{"MessageEntity"}, new Callable<List<ChatMessageDto>>() {
            // The query is released only on finalization, because the callable reruns the query on
            // every table change.
            public void finalize() {
                query.w();
            }

            @Override
            public List<ChatMessageDto> call() throws Exception {
                ArrayList<ChatMessageDto> _result;
                Cursor _cursor = p.u.a0.b.b(MessageDaoImpl.this.database, query, false, null);
                try {
                    int columnIndexOrThrow = p.t.a.h(_cursor, "message_id");
                    int _cursorIndexOfChatThreadId = p.t.a.h(_cursor, "chat_thread_id");
                    int _cursorIndexOfContent = p.t.a.h(_cursor, "content");
                    int _cursorIndexOfCreatedAt = p.t.a.h(_cursor, "created_at");
                    int _cursorIndexOfAttachments = p.t.a.h(_cursor, "attachments");
                    int _cursorIndexOfStatus = p.t.a.h(_cursor, "status");
                    int _cursorIndexOfParticipantId = p.t.a.h(_cursor, "participant_id");
                    int _cursorIndexOfFirstName = p.t.a.h(_cursor, "first_name");
                    int _cursorIndexOfLastName = p.t.a.h(_cursor, "last_name");
                    int _cursorIndexOfEmail = p.t.a.h(_cursor, "email");
                    int _cursorIndexOfAvatarUrl = p.t.a.h(_cursor, "avatar_url");
                    // The list is sized to the row count. An empty result gives an empty list, not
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
    public Object insertAll(final List<ChatMessageDto> list, t.r.d_2<? super n_2> continuation) {
        // All rows are written in one transaction, so a failure part way through stores none of
        // them.
        return p.u.c.b(this.database, true, new Callable<n_2>() {
            public n_2 call() throws Exception {
                MessageDaoImpl.this.database.c();
                try {
                    f<ChatMessageDto> insertAdapter = MessageDaoImpl.this.insertAdapter;
                    Iterable<ChatMessageDto> iterable = list;
                    // One compiled statement is reused, with each item rebound and executed in
                    // turn. An empty list commits an empty transaction.
                    p.w.a.f.f statement = insertAdapter.a();
                    try {
                        for (ChatMessageDto messageDto : iterable) {
                            insertAdapter.d(statement, messageDto);
                            statement.a();
                        }
                    } finally {
                        insertAdapter.c(statement);
                    }
                    MessageDaoImpl.this.database.l();
                    return n_2.a;
                } finally {
                    MessageDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }
}
