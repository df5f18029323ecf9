/*
 * Holds one appointment as the web API sends it: Moshi binds each trm_ key to a property, and
 * every property is non-null, so a response missing any key fails to parse.
 */
package de.zennetor.app.messticker.network

import com.squareup.moshi.Json
import java.util.Date

data class AppointmentNw(
	@Json(name = "trm_id") val id: Int,
	@Json(name = "trm_kanalid") val channelId: Int,
	@Json(name = "trm_text") val text: String,
	@Json(name = "trm_start") val start: Date,
	@Json(name = "trm_ende") val end: Date,
	@Json(name = "trm_ort") val location: String,
	@Json(name = "trm_ortlink") val locationLink: String,
	@Json(name = "trm_teilnehmer") val participants: String,
	@Json(name = "trm_erstellt") val created: Date,
	@Json(name = "trm_modificationtime") val modified: Date
):ApiObject
