package com.branelor.app.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.room.Room
import androidx.work.Configuration
import app.api.provider.http.ApiRequestInterceptor
import app.api.provider.http.UrlPlaceholderInterceptor
import app.api.provider.socket.SessionStore
import app.auth.mapper.AuthTokenMapper
import app.auth.repository.AuthApi
import app.auth.repository.AuthRepository
import app.auth.repository.AuthTokenInterceptor
import app.common.resource.Resource
import app.common.storage.AppPreferences
import app.rooms.info.domain.ThreadSessionInfoMapper
import app.rooms.info.repository.RoomsInfoApi
import app.rooms.info.repository.RoomsInfoRepository
import app.rooms.info.repository.RoomsInfoUpdater
import app.rooms.messages.list.provider.repository.database.MessagesDatabase
import app.rooms.messages.list.provider.repository.api.MessagesApi
import app.rooms.info.mapper.RoomsInfoMapper
import app.api.network.NetworkMonitor
import messages.list.repository.MessagesListRepository
import app.assignments.data.AssignmentsApi
import app.data.api.ChatThreadApi
import app.data.chat.MessageRepositoryFactory
import app.data.chat.MessageThreadRepository
import app.data.db.dao.MessageDao
import app.data.di.MessageApiProvider
import app.data.di.MessageDaoProvider
import app.data.di.MessageDatabaseProvider
import app.data.di.MessageThreadModule
import app.data.source.ChatThreadMapper
import app.data.source.MessageSourceFactory
import com.branelor.rooms.message_thread.provider.repository.local.MessageThreadDB
import app.assignments.data.AssignmentsRepository
import app.assignments.repository.AssignmentRepository
import app.attachments.dialog.AttachmentsViewModel
import app.attachments.dialog.data.AttachmentsRepository
import app.attachments.dialog.data.remote.AttachmentsApi
import app.attachments.dialog.model.AttachmentsUiDataMapper
import app.streams.StreamsViewModel
import app.streams.data.StreamsApi
import app.submitassignment.AssignmentNavigator
import app.submitassignment.AssignmentViewModelFactory
import app.submitassignment.SubmitAssignmentViewModel
import app.calendar.month.CalendarViewModel
import app.inject.fragment.FragmentInjectionCallbacks
import app.viewmodel.factory.MapViewModelFactory
import com.branelor.meridiantx.R
import core.base.InjectableFragment
import com.branelor.media.forms_v2.provider.repository.FormRepository
import com.branelor.media.forms_v2.provider.repository.FormsV2Api
import dagger.android.AndroidInjector
import forms.v2.details.view.FormV2DetailsViewModel
import dagger.android.HasAndroidInjector
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

/**
 * The composition root: builds the network clients, the databases, the repositories and the view-model
 * map behind [MapViewModelFactory] by hand, using the project's Provider/Factory classes. Everything is
 * created lazily, on first use, so the settings below may be changed before a screen starts.
 */
class MeridianApplication : Application(), HasAndroidInjector, Configuration.Provider {

    /** A setting: the value stored under [key] in the "settings" preferences, else the string resource. */
    fun setting(key: String, @StringRes default: Int): String =
        getSharedPreferences(SETTINGS, MODE_PRIVATE).getString(key, null) ?: getString(default)

    val authBaseUrl get() = setting("auth_base_url", R.string.auth_base_url)
    val roomsBaseUrl get() = setting("rooms_base_url", R.string.rooms_base_url)
    val mediaBaseUrl get() = setting("media_base_url", R.string.media_base_url)

    // ---- network ----
    /** Rooms calls: the user's token, the current class id and the locale (socket: the token as a query). */
    val apiRequestInterceptor by lazy { ApiRequestInterceptor(roomsBaseUrl).apply { locale = Locale.getDefault().language } }
    /** Media calls: the current school and section ids and the locale. */
    val urlPlaceholderInterceptor by lazy { UrlPlaceholderInterceptor().apply { locale = Locale.getDefault().language } }
    val authTokenInterceptor by lazy { AuthTokenInterceptor(mediaBaseUrl, roomsBaseUrl) }

    val authHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().addInterceptor(authTokenInterceptor).build() }
    val mediaHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(urlPlaceholderInterceptor).addInterceptor(authTokenInterceptor).build()
    }
    /** Rooms REST calls and the chat socket. */
    val roomsHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().addInterceptor(apiRequestInterceptor).build() }

    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create()).build()

    val authRetrofit by lazy { retrofit(authBaseUrl, authHttpClient) }
    val mediaRetrofit by lazy { retrofit(mediaBaseUrl, mediaHttpClient) }
    val roomsRetrofit by lazy { retrofit(roomsBaseUrl, roomsHttpClient) }
    val sessionStore by lazy { SessionStore(roomsHttpClient, roomsBaseUrl) }
    /** Hands each picked school, section and class to the interceptors at once (in the picker's thread). */
    val selectionScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Unconfined) }

    // ---- auth ----
    /** Background work of the app's own (who-am-I after each sign-in). */
    val applicationScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    val appPreferences by lazy { AppPreferences(this) }
    val authRepository by lazy {
        AuthRepository(authRetrofit.create(AuthApi::class.java), AuthTokenMapper(), authTokenInterceptor,
            apiRequestInterceptor, appPreferences).also { repository ->
            // Who am I: each sign-in (auth state success) reloads the current rooms person.
            repository.loading.filter { it is Resource.ResourceSuccess }
                .onEach { roomsInfoUpdater.sync() }
                .launchIn(applicationScope)
        }
    }

    // ---- rooms: info, chat, messages ----
    val roomsInfoRepository by lazy {
        RoomsInfoRepository(roomsRetrofit.create(RoomsInfoApi::class.java), ThreadSessionInfoMapper())
    }
    val roomsInfoUpdater by lazy { RoomsInfoUpdater(roomsInfoRepository) }
    val messagesDatabase by lazy { Room.databaseBuilder(this, MessagesDatabase::class.java, "messages_list_db").build() }
    internal val messagesListRepository by lazy {
        MessagesListRepository(roomsRetrofit.create(MessagesApi::class.java), messagesDatabase, RoomsInfoMapper(),
            classesRepository, NetworkMonitor(), sessionStore, roomsInfoRepository)
    }
    private val messageThreadModule = MessageThreadModule()
    val messageThreadDB by lazy { MessageDatabaseProvider(messageThreadModule, Provider<Application> { this }).get() as MessageThreadDB }
    val messageDao by lazy { MessageDaoProvider(messageThreadModule, Provider { messageThreadDB }).get() as MessageDao }
    val chatThreadApi by lazy { MessageApiProvider(messageThreadModule, Provider { roomsRetrofit }).get() as ChatThreadApi }
    val messageThreadRepository by lazy {
        MessageRepositoryFactory(
            Provider { chatThreadApi }, Provider { MessageSourceFactory.InstanceHolder.INSTANCE.get() as ChatThreadMapper },
            Provider { messageDao }, Provider { sessionStore }, Provider { authRepository }
        ).get() as MessageThreadRepository
    }
    val threadUiMapper by lazy { app.rooms.messagethread.ThreadUiMapper() }

    // ---- media: schools, sections, classes ----
    val organizationApi: com.schoolapp.organization.repository.OrganizationApi by lazy {
        mediaRetrofit.create(com.schoolapp.organization.repository.OrganizationApi::class.java)
    }
    val organizationRepository by lazy {
        com.schoolapp.organization.repository.OrganizationRepository(organizationApi).also { repository ->
            repository.currentSchool.onEach { urlPlaceholderInterceptor.currentSchoolId = it.id.toString() }.launchIn(selectionScope)
            repository.features.onEach { urlPlaceholderInterceptor.currentSectionId = it.id.toString() }.launchIn(selectionScope)
        }
    }
    val sectionsManager by lazy { app.core.sections.domain.SectionsManager(organizationRepository) }
    val schoolAppRepository by lazy {
        com.schoolapp.school.repository.SchoolAppRepository(organizationApi, organizationRepository, sectionsManager)
    }
    val classesRepository by lazy {
        com.schoolapp.classes.data.repository.ClassesRepository(
            roomsRetrofit.create(com.schoolapp.classes.data.repository.ClassesApi::class.java)
        ).also { repository ->
            // No class picked yet (an empty profile) leaves the class id as it was.
            repository.profileFlow.filter { it.classId.isNotEmpty() }
                .onEach { apiRequestInterceptor.currentClassId = it.classId }.launchIn(selectionScope)
        }
    }

    // ---- screens: streams, assignments, attachments, forms, calendar ----
    val streamsApi: StreamsApi by lazy { roomsRetrofit.create(StreamsApi::class.java) }
    val assignmentsApi: AssignmentsApi by lazy { roomsRetrofit.create(AssignmentsApi::class.java) }
    val assignmentRepository by lazy { AssignmentRepository(assignmentsApi) }
    val assignmentsRepository by lazy { AssignmentsRepository(assignmentsApi) }
    val attachmentsRepository by lazy { AttachmentsRepository(roomsRetrofit.create(AttachmentsApi::class.java)) }
    val formRepository by lazy { FormRepository(mediaRetrofit.create(FormsV2Api::class.java)) }

    // ---- view models ----
    private fun viewModelCreators(): Map<Class<out ViewModel?>, Provider<ViewModel?>> = mapOf(
        app.rooms.messagethread.MessageThreadViewModel::class.java to Provider {
            app.rooms.messagethread.MessageThreadViewModel(
                messageThreadRepository, threadUiMapper,
                app.ui.message.factory.ChatControllerProvider(Provider { threadUiMapper }, Provider { messageThreadRepository }).get() as app.ui.message.factory.ChatController,
                classesRepository, roomsInfoRepository
            )
        },
        app.main.viewmodel.MainActivityViewModel::class.java to Provider {
            app.main.viewmodel.MainActivityViewModel(schoolAppRepository, organizationRepository, classesRepository,
                authRepository, appPreferences, com.schoolapp.common.rooms.RoomsSectionsMapper(), sectionsManager)
        },
        app.schools.menu.SchoolsMenuViewModel::class.java to Provider { app.schools.menu.SchoolsMenuViewModel() },
        app.common.util.ClassesViewModel::class.java to Provider {
            app.common.util.ClassesViewModel(classesRepository, app.common.util.mapper.ClassMapper())
        },
        app.core.main.login.LoginViewModel::class.java to Provider { app.core.main.login.LoginViewModel(authRepository) },
        StreamsViewModel::class.java to Provider { StreamsViewModel(streamsApi, classesRepository) },
        SubmitAssignmentViewModel::class.java to Provider {
            AssignmentViewModelFactory(
                Provider { this }, Provider { assignmentRepository }, Provider { AssignmentNavigator() },
                Provider { assignmentsRepository }
            ).get()
        },
        AttachmentsViewModel::class.java to Provider {
            AttachmentsViewModel(attachmentsRepository, AttachmentsUiDataMapper(), roomsInfoRepository)
        },
        FormV2DetailsViewModel::class.java to Provider { FormV2DetailsViewModel(formRepository) },
        CalendarViewModel::class.java to Provider { CalendarViewModel() },
        app.common.imageeditor.ImageEditViewModel::class.java to Provider { app.common.imageeditor.ImageEditViewModel() },
    )

    val viewModelFactory by lazy { MapViewModelFactory(viewModelCreators()) }

    override fun androidInjector(): AndroidInjector<Any> = AndroidInjector { target ->
        if (target is InjectableFragment) target.viewModelFactory = viewModelFactory
        if (target is app.core.base.BaseActivity<*>) target.viewModelFactory = viewModelFactory
        if (target is app.common.base.BaseActivity<*>) target.viewModelFactory = viewModelFactory
    }

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                (activity as? FragmentActivity)?.supportFragmentManager
                    ?.registerFragmentLifecycleCallbacks(FragmentInjectionCallbacks(), true)
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        const val SETTINGS = "settings"
    }
}
