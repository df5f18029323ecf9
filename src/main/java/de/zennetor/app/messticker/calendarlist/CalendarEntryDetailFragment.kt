/*
 * Shows one calendar entry as a dialog without a title, filled from the channel and entry pair
 * handed to showEntry. onCreate reads the entry id from the arguments, registers the fragment as
 * the presenter's view and asks the presenter to load that entry. showEntry and showError are the
 * callbacks of the view interface. showEntry and its helpers reach the inflated layout through
 * view!!, so they throw if called before onCreateView or after the view is destroyed. Fields with
 * no value are hidden with GONE, and the channel supplies the background and text colors.
 */
package de.zennetor.app.messticker.calendarlist

import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.R
import de.zennetor.app.messticker.calendarlist.CalendarEntryDetailView.ChannelEntryTuple
import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.getColor
import org.koin.android.ext.android.inject

class CalendarEntryDetailFragment : DialogFragment(), CalendarEntryDetailView {

    val presenter: CalendarEntryDetailPresenter by inject()

    val logger: Logger by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 results only when there are no arguments at all; a Bundle that lacks the key makes
        // getInt return 0.
        val entryId = arguments?.getInt(Constants.KEY_ENTRY_ID) ?: -1
        // The view is set before loading, so a result delivered during loadEntry already has a
        // target.
        presenter.view = this
        presenter.loadEntry(entryId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The feature must be requested before the dialog's content is set, so it happens here
        // before inflating; the !! throw if the fragment has no dialog.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(
            R.layout.screen_channel_details, container,
            false
        )
        // Tapping anywhere on the entry container closes the dialog.
        view.findViewById<View>(R.id.containerEntry).setOnClickListener { dismiss() }
        return view
    }

    override fun showEntry(tuple: ChannelEntryTuple) {
        val entry = tuple.entry
        val channel = tuple.channel
        val containerLayout = view!!.findViewById<ConstraintLayout>(R.id.containerEntry)
        containerLayout.setBackgroundColor(channel.color.getColor())
        val txtEntryHeadline = view!!.findViewById<TextView>(R.id.txtEntryHeadline)
        txtEntryHeadline.text = channel.name
        val txtEntryDetails = view!!.findViewById<TextView>(R.id.txtEntryDetails)
        txtEntryDetails.text = entry.text
        val txtEntryParticipants = view!!.findViewById<TextView>(R.id.txtEntryParticipants)
        setOrHideFieldForValue(txtEntryParticipants, entry.participants)
        setOrHideLocation(entry, channel)
        setOrHideTimestampHeader(entry)

        // This runs last and recolors all five text views, hidden ones included, so it overrides
        // the color set in setOrHideLocation.
        setTextColorForTextViews(channel)
    }

    private fun setTextColorForTextViews(channel: Channel) {
        listOf<TextView>(
            view!!.findViewById(R.id.txtEntryHeadline),
            view!!.findViewById(R.id.txtEntryTypeAndTimestamp),
            view!!.findViewById(R.id.txtEntryDetails),
            view!!.findViewById(R.id.txtEntryLocation),
            view!!.findViewById(R.id.txtEntryParticipants)
        ).forEach { txt -> txt.setTextColor(channel.textColor.getColor()) }
    }

    private fun setOrHideTimestampHeader(entry: CalendarEntry) {
        // Only appointments get a type and timestamp header; every other type hides it.
        if (entry.type == CalendarEntry.Type.APPOINTMENT) {
            setHeaderWithTimeStampForDisplay(entry)
        } else {
            val txtTypeAndTimestamp =
                view!!.findViewById<TextView>(R.id.txtEntryTypeAndTimestamp)
            txtTypeAndTimestamp.visibility = View.GONE
        }
    }

    private fun setHeaderWithTimeStampForDisplay(entry: CalendarEntry) {
        val start = entry.start
        if (start != null) {
            // The start is formatted with the shared display formatter and placed into the
            // appointment string template.
            val timestamp = Constants.LOCALIZED_DATEFORMATTER_FOR_DISPLAY.print(start)
            val timestampTemplate = view!!.findViewById<TextView>(R.id.txtEntryTypeAndTimestamp)
                .context.getString(R.string.timestampTemplateAppointment, timestamp)
            val txtTypeAndTimestamp =
                view!!.findViewById<TextView>(R.id.txtEntryTypeAndTimestamp)
            txtTypeAndTimestamp.text = timestampTemplate
        } else {
            val txtTypeAndTimestamp =
                view!!.findViewById<TextView>(R.id.txtEntryTypeAndTimestamp)
            txtTypeAndTimestamp.visibility = View.GONE
        }
    }

    private fun setOrHideLocation(entry: CalendarEntry, channel: Channel) {
        // A blank location hides the field even when a link exists. A location without a link is
        // shown as plain text, and a location with a link becomes a clickable anchor.
        if (entry.location.isNullOrBlank()) {
            val txtLocation = view!!.findViewById<TextView>(R.id.txtEntryLocation)
            txtLocation.visibility = View.GONE
        } else if (entry.locationLink == null || entry.locationLink!!.isEmpty()) {
            val txtLocation = view!!.findViewById<TextView>(R.id.txtEntryLocation)
            txtLocation.text = entry.location
            view!!.findViewById<TextView>(R.id.txtEntryLocation)
                .setTextColor(channel.textColor.getColor())
        } else {
            setLinkForLocation(entry)
        }
    }

    private fun setOrHideFieldForValue(txtField: TextView, value: String?) {
        // Null, empty or whitespace-only values hide the field; otherwise only the text is set and
        // visibility is left unchanged.
        if (value.isNullOrBlank()) {
            txtField.visibility = View.GONE
        } else {
            txtField.text = value
        }
    }

    private fun setLinkForLocation(entry: CalendarEntry) {
        // escape the values so they cannot inject markup into the link
        val linkText = "<a href=\"${TextUtils.htmlEncode(entry.locationLink.toString())}\">" +
            "${TextUtils.htmlEncode(entry.location.toString())}</a>"
        val spanned = getSpannedForLink(linkText)
        val txtLocation = view!!.findViewById<TextView>(R.id.txtEntryLocation)
        txtLocation.text = spanned
        // Without LinkMovementMethod the anchor span would show but taps would not open it.
        view!!.findViewById<TextView>(R.id.txtEntryLocation).movementMethod =
            LinkMovementMethod.getInstance()
    }

    @Suppress("DEPRECATION")
    private fun getSpannedForLink(linkText: String): Spanned {
        // API 24 and later take the overload with flags; older versions use the deprecated
        // single-argument form, hence the suppression.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(linkText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(linkText)
        }
    }

    override fun showError(message: String) {
        // Errors are only logged; the dialog is left as it is.
        logger.logError(message, null)
    }

    companion object {
        fun newInstance(entryId: Int): CalendarEntryDetailFragment {
            val calendarEntryDetailFragment = CalendarEntryDetailFragment()
            val bundle = Bundle()
            // The id is stored under the key that onCreate reads, and the fragment keeps its
            // arguments when it is recreated.
            bundle.putInt(Constants.KEY_ENTRY_ID, entryId)
            calendarEntryDetailFragment.arguments = bundle
            return calendarEntryDetailFragment
        }
    }
}
