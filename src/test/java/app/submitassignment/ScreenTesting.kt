package app.submitassignment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.common.resource.Resource
import app.core.main.login.LoginViewModel
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.R
import com.schoolapp.classes.data.model.entity.Profile
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/** Signs in and picks the class the rooms screens show. */
internal fun signIn(server: StubServer, classId: String = "class-1"): MeridianApplication {
    val app = RuntimeEnvironment.getApplication() as MeridianApplication
    LoginViewModel(app.authRepository).signIn(server.email, server.password, false)
    // Waits until the sign-in reports success, not merely until it has started.
    waitUntil { app.authRepository.loading.value is Resource.ResourceSuccess }
    // The rooms screens load this class.
    app.classesRepository.select(Profile(classId = classId), null)
    return app
}

/** Shows [fragment] in a plain activity with the app's theme. */
internal fun <F : Fragment> host(fragment: F): F {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // Set before setup so the fragment's views inflate with the app's theme.
    controller.get().setTheme(R.style.Theme_Branelor)
    controller.setup().get().supportFragmentManager.beginTransaction()
        .add(android.R.id.content, fragment).commitNow()
    return fragment
}

/** Runs the main looper until [condition] holds; fails after 10 s. */
internal fun waitUntil(condition: () -> Boolean) {
    // Deadline of 10 s from the first check.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Throws IllegalStateException once the deadline passes.
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        // Runs posted main-thread work, then sleeps so background threads can make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

internal fun Fragment.showsMessage(message: Int) = requireActivity().window.decorView.shows(getString(message))

internal fun View.shows(text: String): Boolean = when {
    // isShown also checks ancestors, so text under a hidden parent does not count.
    !isShown -> false
    // The whole text must match, not just part of it.
    this is TextView && this.text.toString() == text -> true
    this is ViewGroup -> (0 until childCount).any { getChildAt(it).shows(text) }
    else -> false
}

/** Picks [file] through "Add attachment" as a document (0), photo (1) or video (2). */
internal fun SubmitAssignmentFragment.attach(kind: Int, file: File) {
    // The click opens the chooser dialog; row kind selects the source.
    requireView().findViewById<View>(R.id.b_add_attach).performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, kind, kind.toLong())
    shadowOf(requireActivity()).run {
        // Answers the picker the click started with the file's URI.
        receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}

/** The attachment named [fileName] on the server, if it was created. */
internal fun StubServer.onServer(fileName: String) = synchronized(state) {
    // Reads under the same lock the server writes under.
    state.attachments.values.firstOrNull { it.fileName == fileName }
}

/** The attachment named [fileName] once its file is uploaded. */
internal fun StubServer.uploaded(fileName: String) = run {
    // Returns only once the bytes have arrived, or fails after 10 s.
    waitUntil { onServer(fileName)?.bytes != null }
    onServer(fileName)!!
}
