/*
 * Counts taps on the notification button in the activity and asks it to start a sync.
 */
package de.zennetor.app.messticker.calendarlist

import android.view.View

internal class NotificationClickListener(
    private val activity: CalendarListActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.counter += 1
        activity.createNotification(activity.counter)
    }
}
