/*
 * Hosts the settings screen: onCreate sets up the toolbar with an up arrow and places a
 * SettingsFragment under the tag "settingsFragment". It receives that fragment's requests to leave
 * for parish selection and to open the channel picker. It also receives the logoff dialog's
 * confirmation and forwards it back to the fragment found by that tag.
 */
package de.zennetor.app.messticker.settings

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import de.zennetor.app.messticker.R
import de.zennetor.app.messticker.channelselection.ChannelSelectionDialogFragment
import de.zennetor.app.messticker.parishselection.ParishSelectionActivity
import de.zennetor.app.messticker.parishselection.ParishSelectionPresenter
import de.zennetor.app.messticker.utils.Logger

import org.koin.android.ext.android.inject

/**
 * Activity that can only display a single Fragment which is the SettingsFragment.
 *
 * @see SettingsFragment
 */
class SettingsActivity : AppCompatActivity(), SettingsFragment.SettingsCallback, LogoffConfirmationDialog.ConfirmationCallback {

    val presenter: ParishSelectionPresenter by inject()
    val logger: Logger by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Replace keeps a single fragment in the placeholder, even when onCreate runs again.
        supportFragmentManager.beginTransaction()
            .replace(R.id.viewPlaceholder, SettingsFragment(), "settingsFragment")
            .commit()
    }

    /**
     * The up arrow acts exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun switchToParishSelection() {
        val intent = Intent(this, ParishSelectionActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops this activity and its task, so back cannot
        // return to settings.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun showChannelSelection(parishId: Int) {
        logger.log("starting dialogframent for parish: $parishId")
        ChannelSelectionDialogFragment.newInstance(parishId)
            .show(supportFragmentManager, "channelSelectionDialog")
    }

    override fun onConfirmed() {
        // The tag must match the one used in onCreate. If no fragment is found, the confirmation
        // is silently ignored.
        val fragment = supportFragmentManager.findFragmentByTag("settingsFragment")
        if (fragment != null) {
            (fragment as SettingsFragment).logoffConfirmed()
        }
    }
}
