/*
 * Hosts the main screen and moves it between two modes: a media mode with school sections, and a
 * rooms mode that shows either a login graph or a rooms graph depending on authentication. The
 * bottom switch writes the mode into the view model, and the enabled-flag observer swaps the
 * navigation graph in response. Menu screens are overlaid on a separate container, and the view
 * model holds the tag of that overlay. Every section or tab navigation, reaching the settings
 * screen, and back presses remove the overlay. Splash, auth and one-shot events from the view
 * model decide the first screen shown and later jumps.
 */
package com.branelor.app.main.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.provider.Settings
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.core.base.BackPressInterceptor
import app.core.base.BaseActivity
import app.core.base.EventObserver
import app.core.base.MessageDialog
import app.core.main.databinding.MainActivityBinding
import app.core.main.presentation.menu.profile.ProfileTabFragment
import app.core.main.presentation.menu.schools.SchoolMenuFragment
import app.main.viewmodel.MainActivityViewModel
import app.core.main.streams.StreamsFragment
import app.common.resource.Resource
import app.core.rooms.data.model.profile.ProfileTab
import app.core.sections.domain.model.SectionType
import app.common.util.orFalse
import com.branelor.app.application.auto_subscribe.AutoSubscribeWorker
import com.branelor.class_section_menu.ClassSectionMenuFragment
import com.branelor.meridiantx.R

class MainActivity : BaseActivity<MainActivityBinding>() {

    companion object {
        const val NO_ARGUMENT = 0
    }

    /**
     * Created through the factory that BaseActivity provides, so the instance is retained across
     * configuration changes.
     */
    private val viewModel: MainActivityViewModel by viewModels { viewModelFactory }

    /**
     * Resolved lazily on first use, so nothing here may touch it before the layout holding
     * main_nav_host is inflated.
     */
    private val navController by lazy {
        Navigation.findNavController(this, R.id.main_nav_host)
    }

    /**
     * Passed as the arguments bundle to every navigate call in this class.
     */
    private var navArguments: Bundle = Bundle()

    /**
     * Maps a profile tab to its graph. Unsupported tabs show a toast and fall back to
     * streams_fragment. It navigates only when the current destination differs, and does nothing
     * if there is no current destination. The overlay is removed in every case.
     */
    private fun navigateToSection(tab: ProfileTab) {
        val navigationId = when (tab) {
            ProfileTab.MESSAGES -> R.id.messages_nav_graph
            ProfileTab.ASSIGNMENTS -> R.id.assignments_list_nav_graph
            ProfileTab.STREAMS -> R.id.streams_nav_graph
            ProfileTab.CLASS_INFO -> R.id.class_info_nav_graph
            else -> {
                Toast.makeText(
                    this,
                    getString(R.string.section_not_supported).format(),
                    Toast.LENGTH_SHORT
                ).show()

                R.id.streams_fragment
            }
        }
        navController.currentDestination?.let {
            if (it.id != navigationId) {
                navController.navigate(
                    navigationId,
                    navArguments,
                    buildNavOptions()
                )
            }
        }
        removeTopFragment()
    }

    /**
     * Tags each overlay with its class simple name. If a fragment with that tag already exists,
     * the call does nothing, so asking twice for the same menu neither re-adds nor refreshes it.
     */
    private fun showFragment(fragment: Fragment) {
        val fragmentName = fragment.javaClass.simpleName
        if (supportFragmentManager.findFragmentByTag(fragmentName) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            // The tag of the shown overlay is read from topFragmentTagLive and written through
            // topFragmentTag; the previous overlay is removed in the same transaction before the new
            // one is added.
            if (viewModel.topFragmentTagLive.value?.isNotEmpty().orFalse()) {
                supportFragmentManager.findFragmentByTag(viewModel.topFragmentTagLive.value)?.let {
                    transaction.remove(it)
                }
            }
            transaction.add(
                R.id.fl_main_activity_fragments_container,
                fragment,
                fragmentName
            )
            transaction.commit()
            // Recorded after commit so that removeTopFragment and later showFragment calls can
            // find this overlay.
            viewModel.topFragmentTag.value = fragmentName
        }
    }

    /**
     * Has a side effect: it pops the back stack down to main_navigation_graph before returning.
     * Because it is evaluated as a navigate argument, the pop happens before the navigation.
     */
    private fun buildNavOptions(): NavOptions {
        navController.popBackStack(R.id.main_navigation_graph, false)
        // Popping up to the main graph inclusively with single top keeps one section on the stack.
        // For example, going from news to events leaves only events, not news plus events.
        return NavOptions.Builder()
            .setPopUpTo(R.id.main_navigation_graph, true)
            .setLaunchSingleTop(true)
            .build()
    }

    /**
     * Returns true only when an overlay was actually removed, which lets onBackPressed treat
     * removing the overlay as consuming the press. Clearing the tag to an empty string marks that
     * no overlay is shown.
     */
    private fun removeTopFragment(): Boolean {
        val supportFragment =
            supportFragmentManager.findFragmentByTag(viewModel.topFragmentTagLive.value)
        if (supportFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(supportFragment)
            transaction.commit()
            viewModel.topFragmentTag.value = ""
            return true
        }
        return false
    }

    /**
     * Destinations on which the bottom menu is visible; the destination listener checks membership
     * in the combined list.
     */
    private val homeTabIds: List<Int> =
        listOf(
            R.id.homeFragment, R.id.combinedFeedFragment, R.id.liveFeedFragment, R.id.newsFragment,
            R.id.eventsFragment, R.id.athleticsFragment, R.id.staffFragment, R.id.diningFragment,
            R.id.formsV2Fragment, R.id.formsFragment
        )

    private val secondaryTabIds: List<Int> =
        listOf(
            R.id.loginFragment, R.id.emptyFragment, R.id.assignmentListFragment,
            R.id.messagesFragment, R.id.streams_fragment, R.id.classInfoFragment
        )

    private val allTabIds = ArrayList<Int>().apply {
        addAll(homeTabIds)
        addAll(secondaryTabIds)
    }

    /**
     * Same pattern as navigateToSection, for media sections. Unsupported types show a toast and
     * fall back to homeFragment.
     */
    private fun onSectionSelected(type: SectionType) {
        val navigationId = when (type) {
            SectionType.HOME -> R.id.homeFragment
            SectionType.NEWS -> R.id.news_nav_graph
            SectionType.COMBINED_FEED -> R.id.combinedFeedFragment
            SectionType.EVENTS -> R.id.events_nav_graph
            SectionType.ATHLETICS -> R.id.athletics_nav_graph
            SectionType.STAFF -> R.id.staff_nav_graph
            SectionType.DINING -> R.id.dining_nav_graph
            SectionType.NOTIFICATIONS -> R.id.notifications_nav_graph
            SectionType.DOCUMENTS -> R.id.documentsFragment
            SectionType.FORMS_V2 -> R.id.action_global_forms_v2_nav_graph
            SectionType.FORMS -> R.id.forms_nav_graph
            SectionType.PAGE -> R.id.pages_nav_graph
            SectionType.LIVE_FEED -> R.id.liveFeedFragment
            else -> {
                Toast.makeText(
                    this,
                    getString(R.string.section_not_supported).format(),
                    Toast.LENGTH_SHORT
                ).show()

                R.id.homeFragment
            }
        }
        navController.currentDestination?.let {
            if (it.id != navigationId) {
                navController.navigate(
                    navigationId,
                    navArguments,
                    buildNavOptions()
                )
            }
        }
        removeTopFragment()
    }

    /**
     * The candidate interceptor is the last child fragment of the nav host.
     */
    override fun onBackPressed() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.main_nav_host)?.childFragmentManager?.fragments?.last()
        // On login in media mode, the press toggles the switch instead of leaving the screen.
        if (navController.currentDestination?.id == R.id.loginFragment && viewModel.mediaEnabled.value.orFalse()) {
            binding.roomsSwitch.performClick()
        } else if ((navController.currentDestination?.id == R.id.loginFragment ||
                    navController.currentDestination?.id == R.id.streams_fragment) &&
            !viewModel.mediaEnabled.value.orFalse()
        ) {
            // On login or streams in rooms mode, the press closes the overlay if there is one;
            // otherwise it closes the activity.
            if (!removeTopFragment()) {
                finish()
            }
        } else if (!removeTopFragment()) {
            // The visible fragment may keep the back press for itself
            if ((fragment is BackPressInterceptor) && !fragment.canGoBack()) {
                return
            }

            // At the root of the stack, away from home, combined feed and streams, the press opens
            // a start section instead of exiting. That is HOME when sections are enabled and
            // COMBINED_FEED otherwise. Both use first, which requires a matching section in the
            // list.
            if (navController.previousBackStackEntry == null &&
                navController.currentDestination?.id != R.id.homeFragment &&
                navController.currentDestination?.id != R.id.combinedFeedFragment &&
                navController.currentDestination?.id != R.id.streams_fragment
            ) {
                if (viewModel.sectionsManager.state.value!!.enabled) {
                    viewModel.sectionsManager
                        .openSection(viewModel.sectionsManager.state.value!!.sections
                            .first { it.type == SectionType.HOME }.id)
                } else {
                    viewModel.sectionsManager
                        .openSection(viewModel.sectionsManager.state.value!!.sections
                            .first { it.type == SectionType.COMBINED_FEED }.id)
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    @SuppressLint("HardwareIds")
    override fun setupObservers() {
        // Clears the window background, so only the layout's own views draw behind the content.
        window.setBackgroundDrawable(null)

        binding.roomsSwitch.setSwitchChangedListener { booleanValue: Boolean ->
            viewModel.setEnabled(booleanValue)
        }

        // True means rooms mode: authenticated users get the rooms graph and others get login.
        // False swaps to the media graph only when the main graph is not already set, resets the
        // last opened section to the first one, then opens HOME.
        viewModel.enabledFlagLive.observe(this, { isRoomsEnabled ->
            if (isRoomsEnabled) {
                if (viewModel.authStatus.value?.data.orFalse()) {
                    navController.setGraph(R.navigation.rooms_navigation_graph, null)
                } else {
                    navController.setGraph(R.navigation.login_nav_graph, null)
                }
            } else {
                if (navController.graph.id != R.id.main_navigation_graph) {
                    navController.setGraph(R.navigation.media_navigation_graph, null)

                    viewModel.sectionsManager.run {
                        // A lastOpenedId of zero or below means no section is open, so the reset
                        // is skipped.
                        if (currentState.value!!.lastOpenedId > 0) {
                            close(currentState.value!!.lastOpenedId)
                            openSection(currentState.value!!.sections.first().id)
                        }
                    }

                    onSectionSelected(SectionType.HOME)
                }
            }
        })

        // Defaults to 0 when the intent carries no such extra.
        viewModel.selectedSchoolId =
            intent.getLongExtra(
                "open_notifications_section",
                0
            )

        navController
            .let {
                // Runs on every destination change. It shows the bottom menu only on tab
                // destinations, hides both menu labels on login, and drops any overlay when
                // settings opens.
                val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
                    binding.bottomMenuContainer.visibility =
                        if (allTabIds.contains(destination.id)) VISIBLE else GONE

                    if (destination.id == R.id.loginFragment) {
                        binding.tvMenuAndRoomsClasses.visibility = GONE
                        binding.tvSchoolsAndRoomsMenu.visibility = GONE
                    } else {
                        binding.tvMenuAndRoomsClasses.visibility = VISIBLE
                        binding.tvSchoolsAndRoomsMenu.visibility = VISIBLE
                    }

                    if (destination.id == R.id.settingsFragment) {
                        removeTopFragment()
                    }
                }

                it.addOnDestinationChangedListener(listener)
            }

        viewModel.progressVisibleLive.observe(this, {
            if (it) {
                viewModel.lockedState.value = true
                // Posted so the logo becomes visible after pending layout work on that view.
                binding.ivLogoAndText.post {
                    binding.ivLogoAndText.visibility = VISIBLE
                }
            } else {
                // Loading finished: the splash views are hidden and the start screen is chosen.
                binding.ivLogoAndText.visibility = GONE
                binding.ivSplashBg.visibility = GONE
                // In media mode with rooms available, the switch is clicked and rooms mode is set.
                // Otherwise, on a non-home destination the switch is clicked, and on home the HOME
                // section is opened.
                if (!viewModel.mediaEnabled.value.orFalse() &&
                    viewModel.roomsAvailable.value.orFalse()
                ) {
                    binding.roomsSwitch.callOnClick()
                    viewModel.setEnabled(true)
                } else {
                    navController.currentDestination?.let { destination ->
                        if (destination.id != R.id.homeFragment) {
                            binding.roomsSwitch.performClick()
                        } else {
                            onSectionSelected(SectionType.HOME)
                        }
                    }
                    // The worker is enqueued each time this branch runs while the preference is
                    // still false; this class never writes that preference.
                    if (!viewModel.preferences.preferences.getBoolean("subscribed_to_first_org_push_groups", false)) {
                        WorkManager.getInstance(this)
                            .enqueue(OneTimeWorkRequestBuilder<AutoSubscribeWorker>().build())
                    }
                    // The dialog keeps appearing on later loads until its callback stores
                    // welcome_back_seen.
                    if (!viewModel.preferences.preferences.getBoolean("welcome_back_seen", false)) {
                        MessageDialog.show(
                            supportFragmentManager,
                            R.string.welcome_back,
                            R.string.we_ve_updated_the_look
                        ) {
                            viewModel.preferences.preferences.edit()
                                .putBoolean("welcome_back_seen", true)
                                .apply()
                        }
                    }
                }
            }
        })

        viewModel.schoolsErrorLive.observe(this, { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })

        // EventObserver wrappers deliver each event once, so a rotation does not repeat the
        // navigation.
        viewModel.notificationResult.observe(this, EventObserver { section ->
            onSectionSelected(section.type)
        })

        // Tab selections are acted on only while rooms mode is enabled.
        viewModel.sectionsResultLive.observe(this, EventObserver { selectedSection ->
            if (viewModel.enabledFlagLive.value.orFalse()) {
                navigateToSection(selectedSection.tab)
            }
        })

        // Class selections with a non-empty id jump to streams, but only when authenticated.
        viewModel.classesResultLive.observe(this, EventObserver { selectedSection ->
            if (selectedSection.id.isNotEmpty() && viewModel.authStatus.value?.data.orFalse()) {
                navigateToSection(ProfileTab.STREAMS)
            }
        })

        viewModel.emptySchoolEventLive.observe(this, {
            // The device is registered with the platform ANDROID_ID, and only when that value is
            // non-null.
            val phoneUUID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            if (phoneUUID != null) {
                viewModel.registerDevice(phoneUUID)
            }
        })

        // Each of these events replaces the current overlay through showFragment.
        viewModel.profileTabEventLive.observe(this, {
            showFragment(ProfileTabFragment())
        })

        viewModel.classSectionMenuEventLive.observe(this, {
            showFragment(ClassSectionMenuFragment())
        })

        viewModel.schoolsListLive.observe(this, {
            showFragment(SchoolMenuFragment())
        })

        viewModel.streamsEventLive.observe(this, {
            showFragment(StreamsFragment())
        })

        // While something is pending, the schools and rooms menu label is hidden.
        viewModel.hasPending.observe(this, {
            binding.tvSchoolsAndRoomsMenu.visibility =
                if (it) GONE else VISIBLE
        })

        // A successful auth loads the rooms graph and shows the menu. Loading hides the menu, and
        // any other state shows it.
        viewModel.authStatus.observe(this, { status ->
            binding.bottomMenuContainer.visibility = when (status) {
                is Resource.ResourceSuccess -> {
                    navController.setGraph(R.navigation.rooms_navigation_graph, null)
                    VISIBLE
                }
                is Resource.Loading -> GONE
                else -> VISIBLE
            }
        })
    }

    override fun getLayoutResId() = R.layout.main_activity

    /**
     * Gives the data-bound layout direct access to the view model.
     */
    override fun bindViewModel() {
        binding.viewModel = viewModel
    }
}
