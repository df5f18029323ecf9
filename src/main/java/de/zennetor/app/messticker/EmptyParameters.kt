/*
 * Supplies an empty parameter map to Koin lookups that take no injection parameters.
 */
package de.zennetor.app.messticker

object EmptyParameters: () -> Map<String, Any>  {
	override fun invoke(): Map<String, Any> {
            return emptyMap()
        }
}
