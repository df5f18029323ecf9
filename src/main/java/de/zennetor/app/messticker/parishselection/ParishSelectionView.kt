package de.zennetor.app.messticker.parishselection

/**
 * View of the parish selection screen, driven by ParishSelectionPresenter
 */
interface ParishSelectionView {

    /**
     * The message is shown as given, already worded for the user.
     */
    fun showError(message: String)
    fun showChannelListForParish(parishId: Int)
    fun showProgress()
    fun hideProgress()

}
