package de.zennetor.app.messticker

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

/**
 * Searches the registry for `clazz` each time it is invoked, not once.
 */
class BeanSearch3(private val koinContext: KoinContext, private val clazz: KClass<*>): () -> List<BeanDefinition<*>> {

	override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
