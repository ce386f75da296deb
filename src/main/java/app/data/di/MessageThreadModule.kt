package app.data.di

/**
 * The message thread module held by MessageApiProvider, MessageDaoProvider and MessageDatabaseProvider;
 * each provider carries its provision (ChatThreadApi from Retrofit, MessageDao from MessageThreadDB,
 * MessageThreadDB from the Application) in its own get().
 */
class MessageThreadModule
