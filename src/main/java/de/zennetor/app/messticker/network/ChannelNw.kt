/*
 * Holds one channel as returned by getChannelList: the @Json names bind kan_ keys to properties,
 * and the Date fields rely on the date adapter that MesstickerApi registers with Moshi.
 */
package de.zennetor.app.messticker.network

import com.squareup.moshi.Json
import java.util.Date

data class ChannelNw(
	@Json(name = "kan_id") val id: Int,
	@Json(name = "kan_gemeindeid") val parishId: Int,
	@Json(name = "kan_name") val name: String,
	@Json(name = "kan_farbe") val color: String,
	@Json(name = "kan_textfarbe") val textColor: String,
	@Json(name = "kan_textgewicht") val textWeight: String,
	@Json(name = "kan_textstil") val textStyle: String,
	@Json(name = "kan_erstellt") val created: Date,
	@Json(name = "kan_modificationtime") val modified: Date
)
