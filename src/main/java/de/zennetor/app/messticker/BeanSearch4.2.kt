package de.zennetor.app.messticker

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Behaves like BeanSearch2. The registry lookup for clazz runs on each invoke.
 */
class BeanSearch4(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
