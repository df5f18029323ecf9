package de.zennetor.app.messticker

/**
 * Supplies an empty, read-only parameter map. It holds no state, so one object serves all lookups.
 */
internal object NoParameters9 : Function0<Map<String,Any>> {
    override fun invoke() = emptyMap<String,Any>()
}
