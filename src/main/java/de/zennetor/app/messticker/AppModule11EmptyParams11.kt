package de.zennetor.app.messticker

/**
 * Stateless singleton that returns an empty, read-only parameter map for a Koin lookup.
 */
object AppModule11EmptyParams11 : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        return emptyMap<String, Any>()
    }
}
