/* Stand-in for Koin 0.9's standalone API: the started container and `inject` for any class. */
package org.koin.standalone

import org.koin.KoinContext

object StandAloneContext {
    @Volatile
    var koinContext = KoinContext()
}

interface KoinComponent

inline fun <reified T : Any> KoinComponent.inject(name: String = ""): Lazy<T> =
    lazy { StandAloneContext.koinContext.get(T::class, name) }
