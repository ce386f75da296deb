package com.branelor.api.provider.socket

/** The socket was closed (by the server or a release) while its events were still consumed. */
class SocketAbortedException : Exception("The socket connection was closed")
