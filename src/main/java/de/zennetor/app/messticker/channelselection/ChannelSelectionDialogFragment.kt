/*
 * Shows a full-screen dialog that lists the channels for one parish number passed in its
 * arguments, while an injected presenter does the loading and completion logic. onCreate reads the
 * number and registers this fragment as the presenter's view. onCreateView wires up the list and
 * starts loading, and the presenter delivers results through showChannels into the adapter. The
 * done button hands the adapter's current channels back to the presenter, which can call
 * switchToCalendarEntryList to notify the attached callback and close the dialog. Errors are only
 * logged.
 */
package de.zennetor.app.messticker.channelselection

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.R
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.utils.Logger

import org.koin.android.ext.android.inject

class ChannelSelectionDialogFragment : DialogFragment(), ChannelSelectionView {

    val presenter: ChannelSelectionPresenter by inject()

    val logger: Logger by inject()

    lateinit var btnDone: Button
    lateinit var recyclerChannels: RecyclerView
    lateinit var adapter: ChannelSelectionListAdapter

    /**
     * Stays -1 when no arguments were supplied and is then passed to the presenter as is.
     */
    var parishId = -1

    interface ChannelSelectionCallback {
        fun onChannelSelectionDone()
    }

    companion object {
        fun newInstance(parishNumber: Int) = ChannelSelectionDialogFragment()
            .apply {
                arguments = Bundle().apply {
                    putInt(Constants.KEY_CHANNEL_NO, parishNumber)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt yields 0, not -1, when arguments exist but lack the key.
        parishId = arguments?.getInt(Constants.KEY_CHANNEL_NO) ?: -1
        // Created before onCreateView, so showChannels and the done button always find an adapter;
        // it starts with null data.
        adapter = ChannelSelectionListAdapter(null)
        presenter.view = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.screen_channel_selection, container, false)
        view.setBackgroundColor(ContextCompat.getColor(activity!!, android.R.color.transparent))

        recyclerChannels = view.findViewById(R.id.recyclerChannels)
        recyclerChannels.adapter = adapter
        recyclerChannels.layoutManager = LinearLayoutManager(activity)
        recyclerChannels.setHasFixedSize(false)

        // Runs each time the view is created, after the adapter is attached, so delivered channels
        // have a list to land in.
        presenter.startLoadingChannels(parishId)

        btnDone = view.findViewById(R.id.btnDone)
        btnDone.setOnClickListener {
            presenter.onSelectionIsDone(adapter.channels)
        }

        return view
    }

    /**
     * Set only when the attached context implements ChannelSelectionCallback; otherwise finishing
     * just dismisses.
     */
    var listener: ChannelSelectionCallback? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is ChannelSelectionCallback) {
            listener = context
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Called in onStart because the dialog window exists by then; it stretches the window to
        // fill the screen.
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun showChannels(channels: List<Channel>) {
        // A mutable copy is submitted, so the adapter never holds the presenter's own list
        // instance.
        adapter.submitList(channels.toMutableList())
    }

    override fun switchToCalendarEntryList() {
        listener?.onChannelSelectionDone()
        // The callback runs first, while the fragment is still attached.
        dismiss()
    }

    override fun showError(message: String) {
        logger.logError(message, null)
    }
}
