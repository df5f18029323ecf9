/* Stand-in for Koin 0.9's `applicationContext`: a module that fills the container started last. */
package org.koin.dsl.module

import org.koin.dsl.context.Context
import org.koin.standalone.StandAloneContext

fun applicationContext(init: Context.() -> Unit): () -> Context =
    { Context(StandAloneContext.koinContext).apply(init) }
