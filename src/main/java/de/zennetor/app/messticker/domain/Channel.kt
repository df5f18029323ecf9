/*
 * Immutable record of a channel tied to a parish, holding its selection state and text styling.
 */
package de.zennetor.app.messticker.domain

import org.joda.time.DateTime

/**
 * Equality, hashCode and copy() cover all ten properties, including both timestamps.
 */
data class Channel(val id: Int,
                   val parishId: Int,
                   val name: String,
                   val isSelected: Boolean,
                   val color: String,
                   val textColor: String,
                   val textWeight: String,
                   val textStyle: String,
                   val created: DateTime,
                   val modified: DateTime)
