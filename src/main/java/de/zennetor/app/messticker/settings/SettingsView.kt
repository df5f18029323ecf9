/*
 * Screen callbacks the settings presenter uses for navigation, confirmation and errors.
 */
package de.zennetor.app.messticker.settings

interface SettingsView {
    fun switchToParishSelection()
    fun showChannelSelection(parishId: Int)
    fun askForLogoffConfirmation()
    fun showError(message: String)
}
