/* Stand-in for Koin 0.9's bean definition: a name, the type it is registered for and how it is made. */
package org.koin.core.bean

import org.koin.dsl.context.ParameterProvider
import kotlin.reflect.KClass

class BeanDefinition<out T : Any>(
    val name: String,
    val clazz: KClass<*>,
    val isSingleton: Boolean,
    val definition: (ParameterProvider) -> T
)
