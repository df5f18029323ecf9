package de.zennetor.app.messticker

/**
 * Behaves like EmptyParams1. Every invoke returns an empty map.
 */
object EmptyParams3 : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
