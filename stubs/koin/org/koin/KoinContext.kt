/*
 * Stand-in for Koin 0.9's container (no registry serves that version): holds the bean
 * definitions and resolves them, a `bean` once, a `factory` on every lookup.
 */
package org.koin

import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.ParameterProvider
import kotlin.reflect.KClass

class KoinContext {
    val beanRegistry = BeanRegistry()
    private val instances = HashMap<BeanDefinition<*>, Any>()

    fun resolveInstance(clazz: KClass<*>, parameters: () -> Map<String, Any>, definitionResolver: () -> List<BeanDefinition<*>>): Any {
        val found = definitionResolver()
        val definition = when (found.size) {
            0 -> throw IllegalStateException("No definition found for ${clazz.java.name}")
            1 -> found[0]
            else -> throw IllegalStateException("Multiple definitions found for ${clazz.java.name}: ${found.map { it.name }}")
        }
        val params = ParameterProvider(parameters())
        if (!definition.isSingleton) return definition.definition(params)
        synchronized(instances) {
            return instances.getOrPut(definition) { definition.definition(params) }
        }
    }

    /** Looks a bean up by its type, and by its name when one is given. */
    fun <T : Any> get(clazz: KClass<T>, name: String = ""): T {
        @Suppress("UNCHECKED_CAST")
        return resolveInstance(clazz, { emptyMap() }, {
            beanRegistry.searchAll(clazz).filter { name.isEmpty() || it.name == name }
        }) as T
    }
}

class BeanRegistry {
    val definitions = mutableListOf<BeanDefinition<*>>()

    fun searchAll(clazz: KClass<*>): List<BeanDefinition<*>> = definitions.filter { it.clazz == clazz }
}
