package de.zennetor.app.messticker.network

/**
 *  Marker interface for objects received from the API
 */
interface ApiObject
