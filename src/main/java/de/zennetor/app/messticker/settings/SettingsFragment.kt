/*
 * Shows the settings screen from the settings XML, sends clicks on its preferences to the injected
 * presenter, and passes the presenter's navigation requests on to the host activity. Clicks flow
 * from listeners to private handlers to the presenter. The presenter answers through the
 * SettingsView methods, which forward to callback. callback is set only while the fragment is
 * attached to a host that implements SettingsCallback.
 */
package de.zennetor.app.messticker.settings

import android.content.Context
import android.os.Bundle
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.R
import de.zennetor.app.messticker.utils.Logger
import org.koin.android.ext.android.inject

class SettingsFragment : PreferenceFragmentCompat(), SettingsView {

    val presenter : SettingsPresenter by inject()

    val logger: Logger by inject()

    interface SettingsCallback {
        fun switchToParishSelection()
        fun showChannelSelection(parishId: Int)
    }

    var callback: SettingsCallback? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)
        // Each key looked up here must exist in the settings XML, because the result is used
        // without a null check.
        findPreference(Constants.PREF_CHANNEL_SELECTION_STARTER).onPreferenceClickListener = object: Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                onStartChannelSelectionClicked()
                // Returning true tells the preference framework the click is handled.
                return true
            }
        }
        findPreference(Constants.PREF_LOGOFF).onPreferenceClickListener = object: Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                onLogoffClicked()
                return true
            }
        }
        // All three notification-time checkboxes call the same presenter method, which is not told
        // which one changed.
        findPreference(Constants.PREF_CB_24_HOURS).onPreferenceClickListener = object: Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                preferredNotificationTimesChanged()
                return true
            }
        }
        findPreference(Constants.PREF_CB_TWO_HOURS).onPreferenceClickListener = object: Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                preferredNotificationTimesChanged()
                return true
            }
        }
        findPreference(Constants.PREF_CB_ONE_HOUR).onPreferenceClickListener = object: Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                preferredNotificationTimesChanged()
                return true
            }
        }
        // The version summary is a fixed literal and is not read from build data.
        findPreference(Constants.PREF_VERSION).summary = "4.0.1 - 57"
        // The presenter gets this view only after every listener is in place.
        presenter.view = this
    }

    private fun preferredNotificationTimesChanged() {
        presenter.onNotificationTimeSettingsChanged()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the host does not implement SettingsCallback, callback stays null and every
        // navigation forward below does nothing.
        if (context is SettingsCallback) {
            this.callback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops later presenter calls from reaching a detached host.
        this.callback = null
    }

    private fun onStartChannelSelectionClicked()
    {
        logger.log("**** onStartChannelSelectionClicked")
        presenter.onStartChannelSelection()
    }

    override fun showChannelSelection(parishId: Int) {
        callback?.showChannelSelection(parishId)
    }

    private fun onLogoffClicked()
    {
        presenter.onLogoffClicked()
    }


    override fun askForLogoffConfirmation() {
        val dialog: LogoffConfirmationDialog = LogoffConfirmationDialog()
        // The dialog's result comes back through logoffConfirmed.
        dialog.show(fragmentManager, "confirmationDialog")
    }

    override fun showError(message: String) {
        // Errors are only logged and are never shown on screen.
        logger.logError(message,null)
    }

    fun logoffConfirmed() {
        presenter.onLogoffConfirmed()
    }

    override fun switchToParishSelection() {
        callback?.switchToParishSelection()
    }
}
