package com.branelor.meridiantx

import com.branelor.app.application.MeridianApplication
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/** Starts the stub server on a free port and points the app's URL settings at it (before a screen starts). */
fun startTestServer(): StubServer {
    val server = StubServer().start()
    // commit writes synchronously, so the three URLs are stored before this returns and before any
    // screen reads them.
    RuntimeEnvironment.getApplication().getSharedPreferences(MeridianApplication.SETTINGS, 0).edit()
        .putString("auth_base_url", server.url("/auth/"))
        .putString("rooms_base_url", server.url("/rooms/"))
        .putString("media_base_url", server.url("/media/"))
        .commit()
    return server
}
