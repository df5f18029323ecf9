package de.zennetor.app.messticker

/**
 * Always supplies an empty parameter map. Being an object, one instance serves all callers.
 */
object EmptyParams1 : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
