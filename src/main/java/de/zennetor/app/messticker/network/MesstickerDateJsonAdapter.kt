/*
 * Lets Moshi turn JSON strings of the form yyyy-MM-dd HH:mm:ss into java.util.Date and back, using
 * one formatter for both directions and logging each parsed value.
 */
package de.zennetor.app.messticker.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import de.zennetor.app.messticker.utils.Logger

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

@Suppress("unused")
class MesstickerDateJsonAdapter : JsonAdapter<Date>(), KoinComponent {

    val logger : Logger by inject()
    /**
     * Both directions use the JVM default time zone, so the same text means different instants on
     * devices in different zones.
     */
    val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN)

    @FromJson
    override fun fromJson(reader: JsonReader): Date {
        val jsonDate = reader.nextString()
        logger.log("jsonDate: $jsonDate - ${formatter.parse(jsonDate)}")
        return formatter.parse(jsonDate)
    }

    @ToJson
    override fun toJson(writer: JsonWriter?, value: Date?) {
        val parsedDate = this.formatter.format(value)
        writer?.value(parsedDate)
    }
}
