package de.zennetor.app.messticker

/**
 * Parameter source for lookups that need none; always an empty map.
 */
object EmptyParameters2: () -> Map<String, Any>  {
	override fun invoke(): Map<String, Any> {
            return emptyMap()
        }
}
