/* Stand-in for Koin 0.9's module DSL: `bean`, `factory` and `get`, with names. */
package org.koin.dsl.context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class Context(val koinContext: KoinContext) {

    inline fun <reified T : Any> bean(name: String = "", noinline definition: (ParameterProvider) -> T) =
        register(name, T::class, true, definition)

    inline fun <reified T : Any> factory(name: String = "", noinline definition: (ParameterProvider) -> T) =
        register(name, T::class, false, definition)

    inline fun <reified T : Any> get(name: String = ""): T = koinContext.get(T::class, name)

    fun <T : Any> register(name: String, clazz: KClass<*>, isSingleton: Boolean, definition: (ParameterProvider) -> T): BeanDefinition<T> =
        BeanDefinition(name, clazz, isSingleton, definition).also { koinContext.beanRegistry.definitions.add(it) }
}

/** The parameters handed to a definition when it is made. */
class ParameterProvider(val values: Map<String, Any>)
