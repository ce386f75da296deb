/*
 * The states of a socket connection, from connecting to closed.
 */
package app.api.provider.socket.model

enum class ConnectionState { CONNECTING, OPEN, CLOSING, CLOSED }
