/*
 * Holds one parish as received from the API, mapping its gem_-prefixed JSON keys to Kotlin
 * property names. Moshi can fill created, a Date, only through a Date adapter such as
 * MesstickerDateJsonAdapter.
 */
package de.zennetor.app.messticker.network

import com.squareup.moshi.Json

import java.util.Date

data class ParishNw(
        @Json(name = "gem_id") val id: Int,
        @Json(name = "gem_name") val name: String,
        @Json(name = "gem_beschreibung") val description: String,
        @Json(name = "gem_farbe1") val mainColor: String,
        @Json(name = "gem_farbe2") val accentColor: String,
        @Json(name = "gem_webseite") val website: String,
        @Json(name = "gem_ansprechpartner") val contact: String,
        @Json(name = "gem_email") val email: String,
        @Json(name = "gem_erstelldatum") val created: Date
)
