/*
 * Sets up dependency injection and the preferences context for the app, and offers analytics
 * helpers that only write log lines. Kodein.lazy builds its bindings on first use. ApiService and
 * AppRepository are singletons, while each factory lookup builds a new factory around that one
 * repository. onCreate must run before MySharedPref.setIsLogin is used.
 */
package com.lanlenor.pabs.others

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.lanlenor.libs.Utils.MySharedPref
import com.lanlenor.pabs.network.ApiService
import com.lanlenor.pabs.repository.AppRepository
import com.lanlenor.pabs.viewmodelfactory.HomeViewModelFactory
import com.lanlenor.pabs.viewmodelfactory.ViewEventMapViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

class MyApplication : Application(), KodeinAware {

    override val kodein = Kodein.lazy {
        bind<ApiService>() with singleton { ApiService() }
        bind<AppRepository>() with singleton { AppRepository(instance()) }
        bind() from provider { HomeViewModelFactory(instance()) }
        bind() from provider { ViewEventMapViewModelFactory(instance()) }
    }

    override fun onCreate() {
        super.onCreate()
        MySharedPref.appContext = this
    }

    /** No analytics service is served here: each event is one log line, tag "Analytics". */
    companion object {
        fun setLogEvent(name: String?, bundle: Bundle) {
            // Writes the name, then each bundle entry as a space-led key=value pair. For example,
            // logout with a bundle holding only username=guest_user gives logout
            // username=guest_user.
            Log.i("Analytics", name + bundle.keySet().joinToString("") { " $it=${bundle.get(it)}" })
        }

        fun setScreenTracking(activity: Activity, screenName: String, className: String) {
            Log.i("Analytics", "screen_view screen=$screenName class=$className")
        }
    }
}
