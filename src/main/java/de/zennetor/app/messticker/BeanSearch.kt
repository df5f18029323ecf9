/*
 * Wraps a class lookup as a no-argument function that returns every bean definition found for it.
 */
package de.zennetor.app.messticker

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import kotlin.reflect.KClass

class BeanSearch (private val koinContext: KoinContext, private val clazz : KClass<*>) : () -> List<BeanDefinition<*>> {

    override fun invoke(): List<BeanDefinition<*>>  = koinContext.beanRegistry.searchAll(clazz)
}
