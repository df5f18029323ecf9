/*
 * Holds one text message from the API under nws_ JSON keys; its two Date fields, relevance end and
 * modification time, need a Date adapter to parse.
 */
package de.zennetor.app.messticker.network

import com.squareup.moshi.Json

import java.util.Date

data class TextMessageNw(
        @Json(name = "nws_id") val id: Int,
        @Json(name = "nws_kanalid") val channelId: Int,
        @Json(name = "nws_ende") val relevanceTimestamp: Date,
        @Json(name = "nws_text") val text: String,
        @Json(name = "nws_modificationtime") val modified: Date
) : ApiObject
