/*
 * Prepares the process when the app starts. It plants a debug log tree, points the Parse client at
 * the server named in resources, starts the analytics client, and then starts Koin with appModule.
 * Koin builds each single only when it is first requested, so the Parse client is already
 * configured before any repository or service made here can use it. Screens get their interactors
 * and repositories through the view models declared in the same graph.
 */
package com.lorridex.yolo

import android.app.Application
import android.graphics.Bitmap
import com.amplitude.api.Amplitude
import com.lorridex.coreservices.AnalyticsService
import com.lorridex.coreservices.StickersShareService
import com.lorridex.yolo.analytics.AnalyticsServiceImpl
import com.lorridex.yolo.inbox.BitmojiViewModel
import com.lorridex.yolo.inbox.QuestionInboxViewModel
import com.lorridex.yolo.inbox.domain.BitmojiInteractor
import com.lorridex.yolo.inbox.domain.paging.InboDatabase
import com.lorridex.yolo.inbox.domain.paging.InboxQuestionApi
import com.lorridex.yolo.inbox.domain.paging.InboxQuestionApiImpl
import com.lorridex.yolo.inbox.domain.paging.InboxQuestionRepository
import com.lorridex.yolo.inbox.domain.paging.InboxQuestionRepositoryImpl
import com.lorridex.yolo.inbox.share.QuestionShareViewModel
import com.lorridex.yolo.reply.ReplyDataBase
import com.lorridex.yolo.reply.ReplyInteractor
import com.lorridex.yolo.reply.ReplyRepository
import com.lorridex.yolo.reply.ReplyRepositoryImpl
import com.lorridex.yolo.services.api.YoloApi
import com.lorridex.yolo.services.api.YoloApiImpl
import com.lorridex.yolo.services.auth.AuthenticationService
import com.lorridex.yolo.services.auth.AuthenticationServiceImpl
import com.lorridex.yolo.services.snap.SnapUserRepository
import com.lorridex.yolo.services.snap.SnapUserRepositoryImpl
import com.lorridex.yolo.services.stickers.StickersShareServiceImpl
import com.lorridex.yolo.services.user.AppUserRepository
import com.lorridex.yolo.services.user.AppUserRepositoryImpl
import com.lorridex.yolo.welcome.LoginInteractor
import com.lorridex.yolo.welcome.WelcomeViewModel
import com.parse.Parse
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import timber.log.Timber

class YoloApp : Application() {

    companion object {
        /**
         * Base of the link an ask-me sticker carries: "<SHARE_URL>/<userId>?w=<wording>".
         */
        const val SHARE_URL = "https://share.example/ask"
    }

    /**
     * Each get() is resolved from the definitions in this module by the type the constructor asks
     * for. If a dependency has no definition here, the failure shows only when that object is
     * first built, not at start.
     */
    private val appModule = module {
        single<YoloApi> { YoloApiImpl() }
        single<AuthenticationService> { AuthenticationServiceImpl(get()) }
        single<SnapUserRepository> { SnapUserRepositoryImpl() }
        single<AppUserRepository> { AppUserRepositoryImpl(get()) }
        single<AnalyticsService> { AnalyticsServiceImpl() }
        single<StickersShareService<Bitmap>> { StickersShareServiceImpl() }
        // One Room database instance per process. androidContext() works here because startKoin
        // registers the application before anything is resolved.
        single { ReplyDataBase.create(androidContext()) }
        single<ReplyRepository> { ReplyRepositoryImpl(get()) }
        single { ReplyInteractor(get()) }
        single { InboDatabase.create(androidContext()) }
        single<InboxQuestionApi> { InboxQuestionApiImpl(get(), get()) }
        single<InboxQuestionRepository> { InboxQuestionRepositoryImpl(get()) }
        single { LoginInteractor(get(), get()) }
        single { BitmojiInteractor(get(), get()) }
        // viewModel definitions give each owning screen its own instance, which lives as long as
        // that screen's view model store, unlike the singles above.
        viewModel { WelcomeViewModel(get()) }
        viewModel { QuestionInboxViewModel(get(), get()) }
        viewModel { BitmojiViewModel(get(), get()) }
        viewModel { QuestionShareViewModel(get(), get()) }
    }

    override fun onCreate() {
        super.onCreate()
        // A new tree is added on each onCreate, so the test base uproots all trees after every
        // test to keep them from piling up.
        Timber.plant(Timber.DebugTree())
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build()
        )
        // No analytics server can be reached from here: the client stays offline and keeps its
        // events in its own store on the device, the stand-in for the analytics service.
        Amplitude.getInstance().initialize(this, getString(R.string.amplitude_api_key)).setOffline(true)
        // Koin may be started only once while it is running, which is why the test base calls
        // stopKoin after each test.
        startKoin {
            androidContext(this@YoloApp)
            modules(appModule)
        }
    }
}
