/* Stand-in for Koin 0.9's Android API: starting the container and `inject` in activities, fragments and the app. */
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.dsl.context.Context
import org.koin.standalone.StandAloneContext

/** Starts a new container, replacing any earlier one, and fills it with the modules. */
fun startKoin(application: Application, modules: List<() -> Context>) {
    StandAloneContext.koinContext = KoinContext()
    modules.forEach { it() }
}

inline fun <reified T : Any> ComponentCallbacks.inject(name: String = ""): Lazy<T> =
    lazy { StandAloneContext.koinContext.get(T::class, name) }
