package app.submitassignment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.common.resource.Resource
import app.core.main.login.LoginViewModel
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/** Signs in and picks the class the rooms screens show. */
internal fun signIn(server: StubServer, classId: String = "class-1"): MeridianApplication {
    val app = RuntimeEnvironment.getApplication() as MeridianApplication
    LoginViewModel(app.authRepository).signIn(server.email, server.password, false)
    waitUntil { app.authRepository.loading.value is Resource.ResourceSuccess }
    app.apiRequestInterceptor.currentClassId = classId
    return app
}

/** Shows [fragment] in a plain activity with the app's theme. */
internal fun <F : Fragment> host(fragment: F): F {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(R.style.Theme_Branelor)
    controller.setup().get().supportFragmentManager.beginTransaction()
        .add(android.R.id.content, fragment).commitNow()
    return fragment
}

/** Runs the main looper until [condition] holds; fails after 10 s. */
internal fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

internal fun Fragment.showsMessage(message: Int) = requireActivity().window.decorView.shows(getString(message))

internal fun View.shows(text: String): Boolean = when {
    !isShown -> false
    this is TextView && this.text.toString() == text -> true
    this is ViewGroup -> (0 until childCount).any { getChildAt(it).shows(text) }
    else -> false
}
