package de.zennetor.app.messticker

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

/**
 * Deferred search: the registry is queried for `clazz` only when invoked.
 */
class BeanSearch1(private val koinContext: KoinContext, private val clazz: KClass<*>): () -> List<BeanDefinition<*>> {

	override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
