/*
 * A plain Exception subclass that takes only its message text.
 */
package com.branelor.rooms.message_thread.provider

class SocketNotFoundException(message: String) : Exception(message)
