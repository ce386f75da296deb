package app.data.di

/** Held by the Message*Provider classes; each carries its provision in its own get(). */
class MessageThreadModule
