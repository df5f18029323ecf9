/*
 * Collects the string keys used to store and look up settings and values, plus a German-locale
 * Joda-Time formatter for showing timestamps.
 */
package de.zennetor.app.messticker

import java.util.Locale

import org.joda.time.format.DateTimeFormat

object Constants {
    val PREF_JOB_SCHEDULED = "pJobScheduled"

    val PREF_LOGOFF = "pref_logoff"

    val PREF_CB_24_HOURS = "pref_cb_24_hours"

    val PREF_CB_TWO_HOURS = "pref_cb_two_hours"

    val PREF_CB_ONE_HOUR = "pref_cb_one_hour"

    val PREF_CB_WITH_VIBRATION = "pref_cb_with_vibration"

    val PREF_VERSION = "pref_version"

    val PREF_PARISH_ID = "pParishId"
    val PREF_CHANNEL_IDS = "pChannelIds"
    val PREF_PARISH_MAIN_COLOR = "pParishMainColor"
    val PREF_PARISH_ACCENT_COLOR = "pParishAccentColor"

    val PREF_CHANNEL_SELECTION_STARTER = "pref_channel_selection_starter"

    val KEY_ENTRY_ID = "kEntryId"

    val KEY_CHANNEL_NO = "kChannelNumber"

    /**
     * EE is the short weekday name, followed by zero-padded day.month.year and 24-hour HH:mm.
     */
    val DATEFORMAT_STRING_FOR_DISPLAY = "EE, dd.MM.yyyy HH:mm"

    /**
     * Built once on first access to Constants; Joda formatters are immutable, so all callers can
     * share this one instance.
     */
    val LOCALIZED_DATEFORMATTER_FOR_DISPLAY = DateTimeFormat.forPattern(DATEFORMAT_STRING_FOR_DISPLAY).withLocale(Locale.GERMANY)
}
