package app.api.network

/** The network-state watcher the messages list holds; no member of it is read yet. */
class NetworkMonitor
