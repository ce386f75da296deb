package com.branelor.rooms.message_thread.provider

/** No socket is open for the message's chat thread. */
class SocketNotFoundException(message: String) : Exception(message)
