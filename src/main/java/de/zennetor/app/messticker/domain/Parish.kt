/*
 * Immutable parish record with contact details and colors, plus one shared placeholder instance.
 */
package de.zennetor.app.messticker.domain

import org.joda.time.DateTime

data class Parish(val id: Int,
                  val name: String,
                  val description: String,
                  val mainColor: String,
                  val accentColor: String,
                  val website: String,
                  val contact: String,
                  val email: String,
                  val created: DateTime) {
    companion object {
        /**
         * Placeholder with id -1 and empty strings; its created time is read once at
         * initialization, not on each use.
         */
        val NULL_PARISH = Parish(-1, "", "", "", "", "", "", "", DateTime.now())
    }
}
