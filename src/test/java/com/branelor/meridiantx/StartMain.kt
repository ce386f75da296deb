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
 * waits until the schools are loaded, prints what the main screen shows and saves a screenshot.
 * Run: mvn -q test -Dtest=StartMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMain {

    @Test
    fun start() {
        val server = startTestServer()
        // A device has an ANDROID_ID (the push-group subscription sends it); Robolectric's is unset.
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "start-main-device")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Bounded wait: the schools request answered, then the screen given time to show them.
            val deadline = System.currentTimeMillis() + 20_000
            while (server.servedCount("GET", SCHOOLS_PATH) == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            println("== Server requests ==")
            server.served.forEach { println("  $it") }

            println("== Main screen ==")
            texts(activity.window.decorView).forEach { println("  $it") }
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                println("== Dialog ==")
                dialog.window?.decorView?.let { texts(it) }?.forEach { println("  $it") }
            }
            screenshot(activity.window.decorView, ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView })
        } finally {
            server.shutdown()
        }
    }

    /** The texts of the visible TextViews (buttons included), top to bottom in tree order. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The activity's window with the shown dialogs drawn centred over it. */
    private fun screenshot(root: View, dialogs: List<View>) {
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            for (dialog in dialogs) {
                canvas.save()
                canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
                dialog.draw(canvas)
                canvas.restore()
            }
            val file = File("target/start-screen.png").absoluteFile
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $file")
        } catch (e: Throwable) {
            println("No screenshot: $e")
        }
    }

    companion object {
        private const val SCHOOLS_PATH = "/media/api/v1/schools"
    }
}
