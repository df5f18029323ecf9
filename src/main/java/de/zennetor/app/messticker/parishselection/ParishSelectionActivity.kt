/*
 * A screen where the user types a parish number and submits it with the login button or the
 * keyboard's done action. The text is handed unchanged to the injected presenter, which answers
 * through the ParishSelectionView methods: it shows an error label, shows or hides a progress
 * overlay, or opens the channel selection dialog. When that dialog reports back through
 * ChannelSelectionCallback, the calendar list screen is started.
 */
package de.zennetor.app.messticker.parishselection

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import de.zennetor.app.messticker.R
import de.zennetor.app.messticker.calendarlist.CalendarListActivity
import de.zennetor.app.messticker.channelselection.ChannelSelectionDialogFragment
import de.zennetor.app.messticker.utils.Logger

import org.koin.android.ext.android.inject

class ParishSelectionActivity: AppCompatActivity(), ParishSelectionView, ChannelSelectionDialogFragment.ChannelSelectionCallback {
  
  /**
   * Koin resolves the presenter lazily, on first access, which happens in onCreate.
   */
  val presenter by inject<ParishSelectionPresenter>()
  val logger by inject<Logger>()
  
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Set before any click can reach the presenter, so that its view callbacks land on this
    // activity.
    presenter.view = this
    setContentView(R.layout.screen_parish_selection)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

 
    findViewById<TextInputLayout>(R.id.containerParishNumber).hint = getString(R.string.parish_number)
    findViewById<Button>(R.id.btnLogin).setOnClickListener {
      onLoginClicked()
    }
    // Only IME_ACTION_DONE submits; returning true consumes it, and other actions return false so
    // the default handling still runs.
    findViewById<EditText>(R.id.txtParishNumber).setOnEditorActionListener { _, id, _ ->
      when (id) {
        EditorInfo.IME_ACTION_DONE -> {
          onLoginClicked()
          true
        }
        else -> {
          false
        }
      }
      
    }
    
  }

  private fun onLoginClicked() {
    presenter.onLogin(getParishNumberFromEditText())
  }

  /**
   * Returns the raw text, untrimmed; the presenter does the validation.
   */
  private fun getParishNumberFromEditText(): String {
    val textView = findViewById<EditText>(R.id.txtParishNumber)
    return textView.text.toString()


  }


  /**
   * The message stays visible until the user taps it, and a tap hides it again.
   */
  override fun showError(message: String) {
    findViewById<TextView>(R.id.txtMessage).text = message
    findViewById<TextView>(R.id.txtMessage).visibility = View.VISIBLE
    findViewById<TextView>(R.id.txtMessage).setOnClickListener {
      findViewById<TextView>(R.id.txtMessage).visibility = View.GONE
    }
  }

  override fun showChannelListForParish(parishId: Int) {
    logger.log("starting dialogframent for parish: ${parishId}")
    // The fragment is shown under the tag "channelSelectionDialog" in the support fragment
    // manager.
    ChannelSelectionDialogFragment.newInstance(parishId).show(supportFragmentManager, "channelSelectionDialog")
  }

  /**
   * Called by the channel selection dialog through ChannelSelectionCallback once a selection is
   * finished.
   */
  override fun onChannelSelectionDone() {
    startActivity(Intent(this, CalendarListActivity::class.java))
  }

  /**
   * The dimming layer and the spinner are shown together, and hideProgress removes both.
   */
  override fun showProgress() {
    findViewById<View>(R.id.layerDimming).visibility = View.VISIBLE
    findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
  }


  override fun hideProgress() {
    findViewById<View>(R.id.layerDimming).visibility = View.GONE
    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
  }

}
