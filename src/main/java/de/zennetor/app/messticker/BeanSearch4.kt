/*
 * Wraps a lookup of one class's bean definitions in the Koin registry as a no-argument function
 * object.
 */
package de.zennetor.app.messticker

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class BeanSearch4(private val koinContext: KoinContext,
                           private val clazz: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    /**
     * The registry is searched again on each call, not once at construction.
     */
    override fun invoke()= koinContext.beanRegistry.searchAll(clazz)
}
