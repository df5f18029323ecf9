/*
 * Shows channels in a RecyclerView with a name and a checkbox per row, and records each toggle by
 * replacing that channel with a copy whose isSelected is flipped. Rows bind from the adapter's own
 * channels list, while the row count comes from the list held by ListAdapter, so both are set
 * together through submitList to stay in step. Clicks on the name and on the checkbox both write
 * into the list captured at bind time, so the current selection is read back from channels.
 */
package de.zennetor.app.messticker.channelselection

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import de.zennetor.app.messticker.R
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.utils.getColor
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import de.zennetor.app.messticker.utils.Logger

class ChannelSelectionListAdapter(channels: List<Channel>?) :
        ListAdapter<Channel, ChannelSelectionListAdapter.ChannelViewHolder>(ChannelDiffCallback()),
        KoinComponent {
    val logger: Logger by inject()
    /**
     * Starts as a copy of the constructor list; submitList replaces it with the submitted list
     * instance itself, so later toggles change that same list.
     */
    var channels: MutableList<Channel>? = channels?.toMutableList()

    private class ChannelDiffCallback : DiffUtil.ItemCallback<Channel>() {
        // Items match only by identity, so a copied channel counts as a different item.
        override fun areItemsTheSame(oldItem: Channel, newItem: Channel): Boolean =
            oldItem === newItem

        override fun areContentsTheSame(oldItem: Channel, newItem: Channel): Boolean =
            oldItem?.equals(newItem) ?: false
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        logger.log("onCreateViewHolder")
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_channel_entry, parent, false)
        return ChannelViewHolder(v)
    }


    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        logger.log("onBindViewHolder")

        // With no list the holder keeps whatever it showed before.
        val channelList = this.channels ?: return
        val channel = channelList[position]

        // bind the data with the holder
        holder.checkChannel.tag = position
        holder.txtChannelname.tag = position
        holder.itemView.setBackgroundColor(channel.color.getColor())


        holder.txtChannelname.text = channel.name
        holder.txtChannelname.setTextColor(channel.textColor.getColor())

        holder.checkChannel.isChecked = channel.isSelected

        holder.txtChannelname.setOnClickListener { view ->
            val postion = view.tag as Int
            val clickedChannel = channelList[postion]
            val isSelected = clickedChannel.isSelected
            // Example: an unselected channel becomes a selected copy; setting the checkbox then
            // fires the checked listener, which stores another copy with the same value.
            channelList[postion] = clickedChannel.copy(isSelected = !isSelected)
            holder.checkChannel.isChecked = !isSelected
        }
        holder.checkChannel.setOnCheckedChangeListener { buttonView, isChecked ->
            val pos: Int = buttonView.tag as Int
            channelList[pos] = channelList[pos].copy(isSelected = isChecked)
        }

    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtChannelname: TextView
        var checkChannel: CheckBox

        init {
            txtChannelname = itemView.findViewById(R.id.txtChannelName)
            checkChannel = itemView.findViewById(R.id.checkChannel)
        }

    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun submitList(list: List<Channel>?) {
        channels = list as MutableList?
        super.submitList(list)
    }
}
