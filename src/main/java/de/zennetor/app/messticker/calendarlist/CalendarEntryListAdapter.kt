/*
 * Shows calendar entries as list rows coloured by their channel, and reports row clicks by entry
 * id. Data comes in through submitListAndMap, which replaces the entries and channel map and
 * redraws every row. Count, ids and binding read those fields rather than the ListAdapter's own
 * list. Each row's tag holds its entry id, so the single click handler made in onCreateViewHolder
 * can tell which entry was clicked.
 */
package de.zennetor.app.messticker.calendarlist

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.R
import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.utils.getColor

class CalendarEntryListAdapter (var entries: List<CalendarEntry>?,
                                var channelMap: Map<Int, Channel>?,
                                val listener: EventClickListener) : ListAdapter<CalendarEntry, CalendarEntryListAdapter.CalendarEntryViewHolder>(ChannelDiffCallback()) {
    interface EventClickListener {
        fun onClickEvent(entryId: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarEntryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.single_appointment_entry, parent, false)
        // The handler reads the tag at click time, so it follows whatever entry the recycled view
        // is bound to; rows whose tag is not an Int, such as unknown-channel rows, ignore clicks.
        view.setOnClickListener {
            val tag = it.tag
            if (tag is Int) {
                listener.onClickEvent(tag)
            }
        }

        return CalendarEntryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CalendarEntryViewHolder, position: Int) {
        // With a null entries list the row keeps whatever it was last bound to.
        val calendarEntry = entries?.get(position) ?: return

        // Tag, background and headline are set only when the channel is known. Otherwise the tag is
        // cleared and the text colour is opaque white.
        val color = channelMap?.get(calendarEntry.channelId)?.let {
            holder.itemView.tag = calendarEntry.id
            holder.itemView.setBackgroundColor(getColor(it.color))
            holder.txtEntryHeadLine.text = it.name
            getColor(it.textColor)
        } ?: run {
            holder.itemView.tag = null
            0xFFFFFFFF.toInt()
        }

        // Only appointments show a start time; other types hide that line and get the info icon
        // instead of the event icon.
        if (calendarEntry.type == CalendarEntry.Type.APPOINTMENT) {
            val timestamp = Constants.LOCALIZED_DATEFORMATTER_FOR_DISPLAY.print(calendarEntry.start)
            val text = holder.txtEntryHeadLine.context
                    .getString(R.string.timestampTemplateAppointment, timestamp)

            holder.txtEntryTypeAndTimestamp.text = text
            holder.txtEntryTypeAndTimestamp.visibility = View.VISIBLE
            holder.txtEntryTypeAndTimestamp.setTextColor(color)
            holder.imgEvent.setImageResource(R.drawable.ic_event_black_24dp)
        }
        else
        {
            holder.txtEntryTypeAndTimestamp.visibility = View.GONE
            holder.imgEvent.setImageResource(R.drawable.ic_info_outline_black_24dp)
        }

        holder.txtEntryDetails.text = calendarEntry.text
        holder.txtEntryDetails.setTextColor(color)

        // Rewrites the headline set above; for an unknown channel it becomes null, which clears a
        // name left over from a recycled row.
        holder.txtEntryHeadLine.text = channelMap?.get(calendarEntry.channelId)?.name
        holder.txtEntryHeadLine.setTextColor(color)
    }

    override fun getItemCount(): Int {
        // Zero rows while entries is null.
        return entries?.size ?:0
    }

    override fun getItemId(position: Int): Long {
        // Returns -1 when entries is null; RecyclerView reads these ids only when stable ids are
        // enabled.
        return entries?.get(position)?.id?.toLong() ?:-1
    }

    /**
     * Used by the ListAdapter base's own diffing: same item means the same object instance, same
     * contents means equals.
     */
    private class ChannelDiffCallback : DiffUtil.ItemCallback<CalendarEntry>() {
        override fun areItemsTheSame(oldItem: CalendarEntry, newItem: CalendarEntry): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: CalendarEntry, newItem: CalendarEntry): Boolean {
            return oldItem?.equals(newItem) ?: false
        }

    }

    /**
     * Count, ids and binds all read the entries copy, so the whole data set is marked changed at
     * once; an asynchronous diff would leave the count ahead of the changes it has dispatched.
     */
    fun submitListAndMap(entryList: List<CalendarEntry>, channelMap: Map<Int, Channel>) {
        this.channelMap = channelMap
        // toList takes a copy, so later changes to the caller's list cannot change the count
        // before the redraw.
        entries = entryList.toList()
        notifyDataSetChanged()
    }



    /**
     * Looks up the row's child views once so each bind can reuse them.
     */
    inner class CalendarEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var txtEntryDetails: TextView = itemView.findViewById(R.id.txtEntryDetails)
        var txtEntryTypeAndTimestamp: TextView = itemView.findViewById(R.id.txtEntryTypeAndTimestamp)
        var txtEntryHeadLine: TextView = itemView.findViewById(R.id.txtEntryHeadline)
        var imgEvent: ImageView = itemView.findViewById(R.id.imgEvent)

    }
}
