/*
 * Tests the main activity under Robolectric against a stub server: start-up, bottom-menu overlays,
 * navigation and the rooms sign-in. Each test starts the activity and waits until the splash
 * background is gone. It then drives views by tapping and idling the main looper, and reads the
 * nav controller's current destination and the fragment in the overlay container. The rooms test
 * covers a wrong password, password reset, the remembered email, picking a class and a second
 * sign-in with the stored refresh token. The other tests cover the welcome-back dialog, the
 * auto-subscribe work, repeated starts and device registration.
 */
package com.branelor.app.main.activity

import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.core.main.presentation.menu.profile.ProfileTabFragment
import app.core.main.presentation.menu.schools.SchoolMenuFragment
import app.streams.feed.StreamsFeedBinding
import app.ui.databinding.SchoolsMenuBinding
import com.branelor.app.application.MeridianApplication
import com.branelor.app.application.auto_subscribe.AutoSubscribeWorker
import com.branelor.class_section_menu.ClassSectionMenuFragment
import com.branelor.meridiantx.R
import com.branelor.meridiantx.startTestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val server = startTestServer()
    /**
     * These are getters, so each use reads the current server, activity and app; binding reads the
     * lateinit activity and throws if used before start().
     */
    private val state get() = server.state
    private lateinit var activity: MainActivity
    private val binding get() = activity.binding
    private val app get() = RuntimeEnvironment.getApplication() as MeridianApplication
    private val prefs get() = app.appPreferences.preferences

    @After
    fun tearDown() = server.shutdown()

    /**
     * Advances the main looper's clock by the given time and runs the tasks that fall due within
     * it, delayed ones included.
     */
    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls up to 1000 times. Each round idles the looper 10 ms and sleeps 10 ms of real time for
     * work on other threads, then the helper throws if the condition never held.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(1000) {
            if (condition()) return
            idle(10)
            Thread.sleep(10)
        }
        error("condition not met in time")
    }

    private fun start() {
        // setup() takes the activity through create, start and resume; the wait then covers the
        // splash until loading ends.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { binding.ivSplashBg.visibility == View.GONE }
    }

    private fun View.tap() {
        performClick()
        idle()
    }

    private fun back() {
        activity.onBackPressed()
        idle()
    }

    /**
     * Null while the nav controller has no current destination.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.main_nav_host).currentDestination?.id

    private val manager get() = activity.supportFragmentManager

    /**
     * The fragment in the container above the nav host; null means no overlay is open.
     */
    private fun overlay() = manager.findFragmentById(R.id.fl_main_activity_fragments_container)

    /**
     * The view of the last child fragment in the nav host's manager, which is the screen currently
     * shown; the non-null assertion fails if the host is missing.
     */
    private fun navView() = manager.findFragmentById(R.id.main_nav_host)!!.childFragmentManager.fragments.last().requireView()

    private fun <T : View> view(id: Int) = navView().findViewById<T>(id)

    /**
     * Fills the sign-in form on the current nav screen and taps sign-in without idling; callers
     * wait for the outcome themselves.
     */
    private fun signIn(password: String) {
        view<EditText>(R.id.et_login_email).setText(server.email)
        view<EditText>(R.id.et_login_password).setText(password)
        view<View>(R.id.b_sign_in).performClick()
    }

    @Test
    fun startLoadsTheFirstSchoolsHomeWithItsMenuWelcomeBackAndAutoSubscribeWork() {
        val config = app.workManagerConfiguration
        // A WorkManager built on the app's own configuration is installed as the delegate, so this
        // test can look up the scheduled worker and run it directly.
        val work = WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true)
        WorkManagerImpl.setDelegate(work)
        // A fixed ANDROID_ID, so the server's subscriptions can be looked up under this key.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        start()
        assertEquals(listOf(R.id.homeFragment, "Menu", "Schools"),
            listOf(destination(), binding.tvMenuAndRoomsClasses.text.toString(), binding.tvSchoolsAndRoomsMenu.text.toString()))
        // The sections manager must hold the first school's features, with the same ids in the
        // same order.
        assertEquals(state.schools.first().features.map { it.id }, app.sectionsManager.state.value.sections.map { it.id })

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        // Confirming the latest dialog stores the welcome_back_seen flag.
        assertTrue(prefs.getBoolean("welcome_back_seen", false))

        // Exactly one job tagged with the worker's class name must be scheduled; startWork runs it
        // by its id.
        work.startWork(work.getWorkInfosByTag(AutoSubscribeWorker::class.java.name).get().single().id.toString())
        waitUntil { prefs.getBoolean("subscribed_to_first_org_push_groups", false) }
        // Only the first school's push groups are subscribed, keyed by the device id set above.
        assertEquals(state.pushGroups.filter { it.schoolId == state.schools.first().id }.map { it.id }.toSet(), state.pushSubscriptions["device-1"])
    }

    @Test
    fun bottomMenuTextsOpenOneOverlayAtATimeWhereTheSchoolsMenuTogglesMySchoolsAndBackRemovesIt() {
        start()
        binding.tvMenuAndRoomsClasses.tap()
        binding.tvMenuAndRoomsClasses.tap()
        // After two taps there is exactly one profile tab fragment, and it is the one in the
        // overlay container; the second tap neither adds another nor closes it.
        assertEquals(listOf(overlay()), manager.fragments.filterIsInstance<ProfileTabFragment>())

        binding.tvSchoolsAndRoomsMenu.tap()
        // Opening the schools menu removes the profile overlay.
        assertTrue(manager.fragments.none { it is ProfileTabFragment })
        val menu = DataBindingUtil.getBinding<SchoolsMenuBinding>((overlay() as SchoolMenuFragment).requireView())!!
        // Reads the title, button text, separator visibility and list size anew on each call.
        val shown = { listOf(menu.titleText.text.toString(), menu.onboardingButton.text.toString(), menu.separatorView.visibility, menu.rvSchoolsMenuFragment.adapter!!.itemCount) }
        assertEquals(listOf("Schools", "See my schools", View.GONE, state.schools.size), shown())
        menu.onboardingButton.tap()
        // Toggled to my schools, the list holds one entry and the separator is shown.
        assertEquals(listOf("My schools", "See all schools", View.VISIBLE, 1), shown())
        menu.bClose.tap()
        assertNull(overlay())

        binding.tvSchoolsAndRoomsMenu.tap()
        // Back with an overlay open removes only the overlay: home stays the destination and the
        // activity keeps running.
        back()
        assertEquals(listOf(null, R.id.homeFragment, false), listOf(overlay(), destination(), activity.isFinishing))
    }

    @Test
    fun aSectionOpensItsDestinationAndBackReturnsHomeThenLeaves() {
        start()
        binding.tvMenuAndRoomsClasses.tap()
        // Picks the section row by its text; first() throws if no row matches.
        overlay()!!.requireView().findViewById<LinearLayout>(R.id.ll_profile_tab_sections).children
            .first { (it as TextView).text == "News" }.performClick()
        // Opening the section also closes the overlay.
        waitUntil { destination() == R.id.newsFragment && overlay() == null }
        assertEquals("News", view<TextView>(R.id.tv_empty_label).text.toString())
        // Media on again while media is shown: the screen stays where it was.
        (binding.viewModel.enabledFlagLive as MutableLiveData).value = false
        idle()
        assertEquals(R.id.newsFragment, destination())

        activity.onBackPressed()
        // The first back returns home, and a second back from home finishes the activity.
        waitUntil { destination() == R.id.homeFragment }
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun roomsSwitchShowsSignInWhichRejectsAWrongPasswordThenTheRoomsGraphWithItsClassSectionMenu() {
        start()
        binding.roomsSwitch.tap()
        // Switching to rooms without a session goes to sign-in and hides the menu text.
        assertEquals(listOf(R.id.loginFragment, View.GONE), listOf(destination(), binding.tvMenuAndRoomsClasses.visibility))
        back()
        // Back from sign-in returns home and unchecks the switch.
        assertEquals(listOf(R.id.homeFragment, false, View.VISIBLE),
            listOf(destination(), binding.roomsSwitch.isChecked, binding.tvMenuAndRoomsClasses.visibility))

        binding.roomsSwitch.tap()
        signIn("wrong")
        val message = { view<TextView>(R.id.tv_login_message).text.toString() }
        waitUntil { message() == activity.getString(R.string.sign_in_failed) }
        assertEquals(R.id.loginFragment, destination())
        // An empty email makes the reset fail; the real email then succeeds, and the server
        // records it exactly once.
        view<EditText>(R.id.et_login_email).setText("")
        view<View>(R.id.b_reset_password).performClick()
        waitUntil { message() == activity.getString(R.string.reset_password_failed) }
        view<EditText>(R.id.et_login_email).setText(server.email)
        view<View>(R.id.b_reset_password).performClick()
        waitUntil { message() == activity.getString(R.string.reset_password_sent) }
        assertEquals(listOf(server.email), state.passwordResets)

        // With remember-me checked, a successful sign-in stores the email.
        view<CheckBox>(R.id.cb_remember_me).isChecked = true
        signIn(server.password)
        waitUntil { destination() == R.id.streams_fragment }
        assertEquals(server.email, prefs.getString("remembered_email", null))
        // No class is picked yet: the streams screen asks for none.
        idle(500)
        assertTrue(server.served.none { it.contains("/streams") })
        // The switch moves between home and streams without a new sign-in.
        binding.roomsSwitch.tap()
        assertEquals(R.id.homeFragment, destination())
        binding.roomsSwitch.tap()
        assertEquals(R.id.streams_fragment, destination())

        binding.tvSchoolsAndRoomsMenu.tap()
        val list = (overlay() as ClassSectionMenuFragment).requireView() as RecyclerView
        // The class list fills asynchronously; its first row must be the server's first class.
        waitUntil { list.childCount > 0 }
        val first = list.getChildAt(0) as TextView
        val firstClass = state.classes.first()
        assertEquals(firstClass.name, first.text.toString())
        first.performClick()
        val streams = { DataBindingUtil.getBinding<StreamsFeedBinding>(navView())?.rvStreams?.adapter?.itemCount }
        // Picking a class closes the overlay, and the feed shows exactly that class's streams.
        waitUntil { overlay() == null && streams() == state.streams.count { it.classId == firstClass.id } }
        assertEquals(firstClass.id, app.classesRepository.profileFlow.value.classId)

        // Signed out, the remembered user's next sign-in screen signs in with the stored refresh token.
        val refreshToken = prefs.getString("refresh_token", null)!!
        // After the reset and two toggles the screen returns to streams. The server must no longer
        // hold the old refresh token but must hold the newly stored one, so the token was
        // exchanged.
        app.authRepository.setLoading(false)
        binding.roomsSwitch.tap()
        binding.roomsSwitch.tap()
        waitUntil { destination() == R.id.streams_fragment }
        assertTrue(refreshToken !in state.refreshTokens && prefs.getString("refresh_token", null) in state.refreshTokens)
    }

    @Test
    fun everyLaterStartInTheSameProcessHidesTheSplash() {
        // Six starts in one process must each end with the progress hidden; each activity is
        // finished and the looper idled before the next start.
        repeat(6) {
            start()
            assertEquals(false, binding.viewModel.progressVisibleLive.value)
            activity.finish()
            idle()
        }
    }

    @Test
    fun withMediaOffAndRoomsOnLoadEndGoesToSignInWhereBackLeaves() {
        start()
        binding.viewModel.setProgressVisible(true)
        idle()
        // Called while the progress is shown, initSchoolApp(false, true) ends on sign-in with the
        // rooms switch checked.
        binding.viewModel.initSchoolApp(false, true)
        idle()
        assertEquals(R.id.loginFragment, destination())
        assertTrue(binding.roomsSwitch.isChecked)

        // Back from this sign-in screen finishes the activity instead of going home.
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSchoolWithoutANameRegistersTheDevice() {
        // The first school's name is blanked before start; the server must then map this device id
        // to that school's id.
        state.schools[0] = state.schools[0].copy(name = "")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-2")
        start()
        waitUntil { state.devices["device-2"] == state.schools[0].id }
    }
}
