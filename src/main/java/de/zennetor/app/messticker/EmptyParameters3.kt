package de.zennetor.app.messticker

/**
 * Supplies no lookup parameters; every call returns an empty map.
 */
object EmptyParameters3: () -> Map<String, Any>  {
	override fun invoke(): Map<String, Any> {
            return emptyMap()
        }
}
