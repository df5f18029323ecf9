package de.zennetor.app.messticker

class emptyMapProvider : () -> Map<String, Any> {

    /**
     * Supplies no injection parameters, as an empty, read-only map.
     */
    override fun invoke(): Map<String, Any> = emptyMap()
}
