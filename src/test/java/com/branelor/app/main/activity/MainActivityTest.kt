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
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.core.base.MessageDialog
import app.core.main.presentation.menu.profile.ProfileTabFragment
import app.core.main.presentation.menu.schools.SchoolMenuFragment
import app.main.viewmodel.MainActivityViewModel
import app.ui.databinding.SchoolsMenuBinding
import com.branelor.app.application.MeridianApplication
import com.branelor.app.application.auto_subscribe.AutoSubscribeWorker
import com.branelor.class_section_menu.ClassSectionMenuFragment
import com.branelor.meridiantx.R
import com.branelor.meridiantx.startTestServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication() as MeridianApplication
    private val prefs get() = app.appPreferences.preferences

    @Before
    fun setUp() {
        server = startTestServer()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Starts the main screen and waits until the splash is gone (schools and school app loaded). */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        waitUntil { it.binding.ivSplashBg.visibility == View.GONE }
    }

    private fun MainActivity.destination() = Navigation.findNavController(this, R.id.main_nav_host).currentDestination?.id

    private fun MainActivity.overlay() = supportFragmentManager.findFragmentById(R.id.fl_main_activity_fragments_container)

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.main_nav_host)!!.childFragmentManager.fragments.last().requireView()

    private fun MainActivity.signIn(password: String) {
        screen().findViewById<EditText>(R.id.et_login_email).setText(server.email)
        screen().findViewById<EditText>(R.id.et_login_password).setText(password)
        screen().findViewById<View>(R.id.b_sign_in).performClick()
    }

    @Test
    fun startLoadsTheFirstSchoolsHomeWithItsMenuWelcomeBackAndAutoSubscribeWork() {
        val activity = start()

        assertEquals(R.id.homeFragment, activity.destination())
        assertEquals("Menu", activity.binding.tvMenuAndRoomsClasses.text.toString())
        assertEquals("Schools", activity.binding.tvSchoolsAndRoomsMenu.text.toString())
        assertEquals(server.state.schools.map { it.name }, app.organizationRepository.allSchools.value.map { it.name })
        assertEquals(server.state.schools.first().features.map { it.id }, app.sectionsManager.state.value.sections.map { it.id })
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(AutoSubscribeWorker::class.java.name).get().isNotEmpty())

        val dialog = activity.supportFragmentManager.findFragmentByTag(MessageDialog.TAG) as MessageDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(prefs.getBoolean("welcome_back_seen", false))
    }

    @Test
    fun autoSubscribeWorkSubscribesToTheFirstSchoolsPushGroups() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        assertEquals(ListenableWorker.Result.success(), runBlocking { AutoSubscribeWorker(app, params).doWork() })
        assertTrue(prefs.getBoolean("subscribed_to_first_org_push_groups", false))
        val firstSchool = server.state.schools.first().id
        assertEquals(server.state.pushGroups.filter { it.schoolId == firstSchool }.map { it.id }.toSet(), server.state.pushSubscriptions["device-1"])
    }

    @Test
    fun bottomMenuTextsOpenOneOverlayAtATimeAndBackRemovesIt() {
        val activity = start()
        activity.binding.tvMenuAndRoomsClasses.performClick()
        idle()
        activity.binding.tvMenuAndRoomsClasses.performClick()
        idle()
        assertTrue(activity.overlay() is ProfileTabFragment)
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is ProfileTabFragment })

        activity.binding.tvSchoolsAndRoomsMenu.performClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is ProfileTabFragment })
        assertTrue(activity.overlay() is SchoolMenuFragment)

        activity.onBackPressed()
        idle()
        assertNull(activity.overlay())
        assertEquals(R.id.homeFragment, activity.destination())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun schoolsMenuListsTheSchoolsTogglesMySchoolsAndCloses() {
        val activity = start()
        activity.binding.tvSchoolsAndRoomsMenu.performClick()
        idle()
        val binding = DataBindingUtil.getBinding<SchoolsMenuBinding>(activity.overlay()!!.requireView())!!
        assertEquals(server.state.schools.size, binding.rvSchoolsMenuFragment.adapter!!.itemCount)
        assertEquals(listOf("Schools", "See my schools", View.GONE),
            listOf(binding.titleText.text.toString(), binding.onboardingButton.text.toString(), binding.separatorView.visibility))

        binding.onboardingButton.performClick()
        idle()
        assertEquals(listOf("My schools", "See all schools", View.VISIBLE),
            listOf(binding.titleText.text.toString(), binding.onboardingButton.text.toString(), binding.separatorView.visibility))
        assertEquals(1, binding.rvSchoolsMenuFragment.adapter!!.itemCount)

        binding.bClose.performClick()
        idle()
        assertNull(activity.overlay())
    }

    @Test
    fun aSectionOpensItsDestinationAndBackReturnsHomeThenLeaves() {
        val activity = start()
        activity.binding.tvMenuAndRoomsClasses.performClick()
        idle()
        val sections = activity.overlay()!!.requireView().findViewById<LinearLayout>(R.id.ll_profile_tab_sections)
        sections.children.first { (it as TextView).text == "News" }.performClick()
        waitUntil { activity.destination() == R.id.newsFragment }
        idle()
        assertNull(activity.overlay())
        assertEquals("News", activity.screen().findViewById<TextView>(R.id.tv_empty_label).text.toString())

        activity.onBackPressed()
        waitUntil { activity.destination() == R.id.homeFragment }
        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun roomsSwitchShowsSignInWhenSignedOutAndBackReturnsToMedia() {
        val activity = start()
        activity.binding.roomsSwitch.performClick()
        idle()
        assertEquals(R.id.loginFragment, activity.destination())
        assertEquals(View.GONE, activity.binding.tvMenuAndRoomsClasses.visibility)

        activity.onBackPressed()
        idle()
        assertEquals(R.id.homeFragment, activity.destination())
        assertFalse(activity.binding.roomsSwitch.isChecked)
        assertEquals(View.VISIBLE, activity.binding.tvMenuAndRoomsClasses.visibility)
    }

    @Test
    fun signInShowsTheRoomsGraphWhichTheSwitchThenShowsDirectly() {
        val activity = start()
        activity.binding.roomsSwitch.performClick()
        idle()
        activity.signIn("wrong")
        waitUntil { activity.screen().findViewById<TextView>(R.id.tv_login_message).text.isNotEmpty() }
        assertEquals(R.id.loginFragment, activity.destination())

        activity.screen().findViewById<CheckBox>(R.id.cb_remember_me).isChecked = true
        activity.signIn(server.password)
        waitUntil { activity.destination() == R.id.streams_fragment }
        assertEquals(server.email, prefs.getString("remembered_email", null))

        activity.binding.roomsSwitch.performClick()
        idle()
        assertEquals(R.id.homeFragment, activity.destination())
        activity.binding.roomsSwitch.performClick()
        idle()
        assertEquals(R.id.streams_fragment, activity.destination())
    }

    @Test
    fun resetPasswordSendsTheMailAndSaysSo() {
        val activity = start()
        activity.binding.roomsSwitch.performClick()
        idle()
        activity.screen().findViewById<EditText>(R.id.et_login_email).setText(server.email)
        activity.screen().findViewById<View>(R.id.b_reset_password).performClick()
        val message = activity.getString(R.string.reset_password_sent)
        waitUntil { activity.screen().findViewById<TextView>(R.id.tv_login_message).text.toString() == message }
        assertEquals(listOf(server.email), server.state.passwordResets)
    }

    @Test
    fun classSectionMenuListsTheClassesAndPickingOneOpensItsStreams() {
        val activity = start()
        activity.binding.roomsSwitch.performClick()
        idle()
        activity.signIn(server.password)
        waitUntil { activity.destination() == R.id.streams_fragment }

        activity.binding.tvSchoolsAndRoomsMenu.performClick()
        idle()
        assertTrue(activity.overlay() is ClassSectionMenuFragment)
        val list = activity.overlay()!!.requireView().findViewById<RecyclerView>(R.id.rv_class_section_menu)
        waitUntil { list.childCount > 0 }
        val first = list.getChildAt(0) as TextView
        assertEquals(server.state.classes.first().name, first.text.toString())

        first.performClick()
        val classId = server.state.classes.first().id
        waitUntil { activity.overlay() == null && server.served.any { it.startsWith("GET /rooms/v1/classes/$classId/streams") } }
        assertEquals(classId, app.classesRepository.profileFlow.value.classId)
        assertEquals(R.id.streams_fragment, activity.destination())
    }

    @Test
    fun withMediaOffAndRoomsOnLoadEndGoesToSignInWhereBackLeaves() {
        val activity = start()
        val viewModel = ViewModelProvider(activity, app.viewModelFactory)[MainActivityViewModel::class.java]
        viewModel.setProgressVisible(true)
        idle()
        viewModel.initSchoolApp(false, true)
        idle()
        assertEquals(R.id.loginFragment, activity.destination())
        assertTrue(activity.binding.roomsSwitch.isChecked)

        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSchoolWithoutANameRegistersTheDevice() {
        server.state.schools[0] = server.state.schools[0].copy(name = "")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-2")
        start()
        waitUntil { server.state.devices.containsKey("device-2") }
        assertEquals(server.state.schools[0].id, server.state.devices["device-2"])
    }
}
