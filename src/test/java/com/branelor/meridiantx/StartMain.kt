package com.branelor.meridiantx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branelor.app.main.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (not a test): starts the seeded stub server, launches MainActivity in Robolectric,
 * waits until the schools are loaded, prints what the main screen shows and saves a screenshot to target/.
 * Run: mvn -q test -Dtest=StartMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMain {

    @Test
    fun start() {
        val server = startTestServer()
        // A device has an ANDROID_ID (the push-group subscription sends it); Robolectric's is unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "start-main-device")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Waits up to 20 s for the schools request to be served. After the deadline it still
            // goes on and prints whatever is shown.
            val deadline = System.currentTimeMillis() + 20_000
            while (server.servedCount("GET", "/media/api/v1/schools") == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            // Another 20 rounds, about 1 s of real time, let the loaded schools render before
            // printing.
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            println("== Main screen ==")
            texts(activity.window.decorView).forEach { println("  $it") }
            // Only dialogs still showing are printed; dismissed ones stay in Robolectric's list.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                println("== Dialog ==")
                texts(dialog.window!!.decorView).forEach { println("  $it") }
            }
            val root = activity.window.decorView
            // A failure here only skips the screenshot. The printed texts above are kept.
            runCatching {
                // Bitmap.createBitmap throws on a zero width or height, so an unmeasured decor
                // view still gets a 1 × 1 bitmap.
                val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.onSuccess { println("Screenshot: target/start-screen.png") }
                .onFailure { println("No screenshot (native graphics unavailable): ${it.message}") }
        } finally {
            // The server is shut down even when launching or printing throws.
            server.shutdown()
        }
    }

    /** The texts of the visible TextViews (buttons included), top to bottom in tree order. */
    private fun texts(view: View): List<String> = when {
        // isShown also checks ancestors, so a hidden subtree is skipped entirely.
        !view.isShown -> emptyList()
        // Blank texts are dropped, so only text actually shown on screen is listed.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
