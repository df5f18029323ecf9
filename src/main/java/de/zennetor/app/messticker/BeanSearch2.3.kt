package de.zennetor.app.messticker

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Defers searchAll until invoked, so the registry is read at call time, not at construction.
 */
class BeanSearch2(private val koinContext: KoinContext, private val clazz: KClass<*>) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
