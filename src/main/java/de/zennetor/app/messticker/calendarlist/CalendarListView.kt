/*
 * Defines what the calendar list presenter can ask of its screen. The presenter pushes whole State
 * snapshots through showNewState and uses the other methods for navigation, popups and coloring.
 */
package de.zennetor.app.messticker.calendarlist

import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.domain.Parish

interface CalendarListView {

    /**
     * Every variant carries the full screen data, so the view can render from one object. The
     * presenter reads isLoading and channels to decide whether to reload.
     */
    sealed class State {
        abstract val entryList : List<CalendarEntry>
        abstract val channelMap : Map<Int,Channel>
        abstract val parish : Parish
        /**
         * Channel ids string the state was built from, compared with the stored preference by
         * checkForChangedState.
         */
        abstract val channels : String
        abstract val isLoading : Boolean

        data class LoadingState(override val entryList : List<CalendarEntry>,
                                override val channelMap : Map<Int,Channel>,
                                override val parish : Parish,
                                override val channels : String,
                                override val isLoading : Boolean) : State()

        data class DefaultState(override val entryList : List<CalendarEntry>,
                                        override val channelMap : Map<Int,Channel>,
                                        override val parish : Parish,
                                        override val channels : String,
                                        override val isLoading : Boolean) : State()

        /**
         * Only variant with an extra field; the presenter fills it with empty data, NULL_PARISH
         * and isLoading false.
         */
        data class ErrorState(override val entryList : List<CalendarEntry>,
                                 override val channelMap : Map<Int,Channel>,
                                 override val parish : Parish,
                                 override val channels : String,
                                 override val isLoading : Boolean,
                                 val errorMessage : String) : State()
    }

    fun showNewState(state : State)
    fun switchToParishSelectionScreen()
    fun showEventPopup(id: Int)
    fun setMainAndAccentColor(mainColor : Int, accentColor : Int,darkAccentColor : Int)
}
