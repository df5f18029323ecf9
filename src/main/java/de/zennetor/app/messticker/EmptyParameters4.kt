package de.zennetor.app.messticker

/**
 * Lookup parameter source returning an empty map on every call.
 */
object EmptyParameters4: () -> Map<String, Any>  {
	override fun invoke(): Map<String, Any> {
            return emptyMap()
        }
}
