/*
 * Shows a yes/cancel alert that asks the user to confirm the logoff, and passes a "yes" to
 * whichever host implements ConfirmationCallback. The host is picked up in onAttach, so the
 * callback is set before the dialog is built. Cancel only dismisses.
 */
package de.zennetor.app.messticker.settings

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import de.zennetor.app.messticker.R

/**
 * Simple Dialog Fragment asking the user to confirm the logoff.
 *
 * @see SettingsFragment
 */
class LogoffConfirmationDialog : DialogFragment() {

    /**
     * Stays null when the attaching context does not implement the interface, so confirming then
     * just closes the dialog.
     */
    var callback: ConfirmationCallback? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is ConfirmationCallback) {
            callback = context
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs the fragment to be attached to an activity at this point.
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.dialog_logoff_header)
            .setMessage(R.string.dialog_logoff_text)
            .setPositiveButton(R.string.dialog_yes) { _: DialogInterface, _: Int ->
                callback?.onConfirmed()
                dismiss()
            }
            .setNegativeButton(R.string.dialog_cancel) { _: DialogInterface, _: Int -> dismiss() }
        return builder.create()
    }

    interface ConfirmationCallback {
        fun onConfirmed()
    }
}
