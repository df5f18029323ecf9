package de.zennetor.app.messticker

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

/**
 * Queries the registry for definitions of `clazz` on each invoke, not at construction.
 */
class BeanSearch2(private val koinContext: KoinContext, private val clazz: KClass<*>): () -> List<BeanDefinition<*>> {

	override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
