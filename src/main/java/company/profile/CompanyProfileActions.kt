/*
 * Forwards each user event for editing a company's settings to the view model. Every method wraps
 * one view model call in a lambda and passes it to liveInstance.addAction, which hands the lambda
 * the LocalizedState and the view model. The class holds only its two injected references. Most
 * methods open or clear a picker or set one field. Only checkPending and submitWithResult read a
 * result back, and they then notify every observer in eventObserverStore.
 */
package company.profile

import app.welvanex.WelvaNexViewModel
import app.device.files.InputFile
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import localize.LocalizedState

/**
 * Every observer registered in eventObserverStore must be a ProfileCallback, because the save and
 * delete paths cast each one and any other type throws ClassCastException inside the action.
 */
class CompanyProfileActions(
    private val liveInstance: ScopedStateHolder<LocalizedState, WelvaNexViewModel>,
    private val eventObserverStore: ObserverSet<Any?>
) {
    /**
     * Pickers come in open and clear pairs, and each one calls the view model method of the same
     * name with no arguments.
     */
    fun openCurrencyPicker() {
        liveInstance.addAction { _, vm -> vm.openCurrencyPicker() }
    }

    fun clearLocalePicker() {
        liveInstance.addAction { _, vm -> vm.clearLocalePicker() }
    }

    fun openLocalePicker() {
        liveInstance.addAction { _, vm -> vm.openLocalePicker() }
    }

    fun clearEndDayPicker() {
        liveInstance.addAction { _, vm -> vm.clearEndDayPicker() }
    }

    fun openEndDayPicker() {
        liveInstance.addAction { _, vm -> vm.openEndDayPicker() }
    }

    fun clearPayrollPicker() {
        liveInstance.addAction { _, vm -> vm.clearPayrollPicker() }
    }

    fun openPayrollPicker() {
        liveInstance.addAction { _, vm -> vm.openPayrollPicker() }
    }

    fun clearStartDayPicker() {
        liveInstance.addAction { _, vm -> vm.clearStartDayPicker() }
    }

    fun openStartDayPicker() {
        liveInstance.addAction { _, vm -> vm.openStartDayPicker() }
    }

    fun clearDueDayPicker() {
        liveInstance.addAction { _, vm -> vm.clearDueDayPicker() }
    }

    fun openDueDayPicker() {
        liveInstance.addAction { _, vm -> vm.openDueDayPicker() }
    }

    fun clearTimeZonePicker() {
        liveInstance.addAction { _, vm -> vm.clearTimeZonePicker() }
    }

    fun openTimeZonePicker() {
        liveInstance.addAction { _, vm -> vm.openTimeZonePicker() }
    }

    /**
     * The setters pass the raw string on unchanged, and no trimming or validation happens in this
     * class.
     */
    fun setAddress(address: String) {
        liveInstance.addAction { _, vm -> vm.setCompanyAddress(address) }
    }

    fun setCity(city: String) {
        liveInstance.addAction { _, vm -> vm.setCity(city) }
    }

    fun setCurrency(currency: String) {
        liveInstance.addAction { _, vm -> vm.setCurrency(currency) }
    }

    fun setEmail(email: String) {
        liveInstance.addAction { _, vm -> vm.setEmail(email) }
    }

    fun setExtraDetails(extraDetails: String) {
        liveInstance.addAction { _, vm -> vm.setExtraDetails(extraDetails) }
    }

    fun setLocale(locale: String) {
        liveInstance.addAction { _, vm -> vm.setLocale(locale) }
    }

    /**
     * Only the file's metadata is forwarded: device path, filename, size and content type, with
     * the size converted by toLong() before the call.
     */
    fun uploadFile(file: InputFile) {
        liveInstance.addAction { _, vm ->
            vm.saveFileDetails(
                file.devicePath,
                file.filename,
                file.sizeInBytes.toLong(),
                file.contentType
            )
        }
    }

    fun setName(name: String) {
        liveInstance.addAction { _, vm -> vm.setName(name) }
    }

    fun setCloseDate(closeDate: String) {
        liveInstance.addAction { _, vm -> vm.setPayPeriodLastClosedAt(closeDate) }
    }

    fun setFinalDay(endDay: String) {
        liveInstance.addAction { _, vm -> vm.setEndDay(endDay) }
    }

    fun setPayrollScheduleId(payrollScheduleIdentifier: String) {
        liveInstance.addAction { _, vm -> vm.setPayrollSchedule(payrollScheduleIdentifier) }
    }

    fun setPeriodEndDay(endDay: String) {
        liveInstance.addAction { _, vm -> vm.setStartDay(endDay) }
    }

    fun setEndDay(endDay: String) {
        liveInstance.addAction { _, vm -> vm.setDueDay(endDay) }
    }

    fun setPhoneNumber(phoneNumber: String) {
        liveInstance.addAction { _, vm -> vm.setCompanyPhone(phoneNumber) }
    }

    fun setPostalCode(postalCode: String) {
        liveInstance.addAction { _, vm -> vm.setPostalCode(postalCode) }
    }

    fun setProvince(province: String) {
        liveInstance.addAction { _, vm -> vm.setProvince(province) }
    }

    fun setTaxRate(tax: String) {
        liveInstance.addAction { _, vm -> vm.defaultTaxRate = tax.toDoubleOrNull() }
    }

    fun setTimeZone(timeZone: String) {
        liveInstance.addAction { _, vm -> vm.setTimeZone(timeZone) }
    }

    fun resetDeleteState() {
        liveInstance.addAction { _, vm -> vm.clearDeleteState() }
    }

    fun resetSaveState() {
        liveInstance.addAction { _, vm -> vm.doubleConfirm() }
    }

    /**
     * Success or failure is judged by vm.deleteState after performDelete returns, not by a return
     * value.
     */
    fun submitWithResult() {
        liveInstance.addAction { localized, vm ->
            vm.performDelete()
            // Each observer is told the delete outcome; other states notify nobody
            eventObserverStore.forEachCallback { observer ->
                val cb = observer as ProfileCallback
                // The state is read inside the loop for each observer, so with two observers and
                // DELETE_FAILED, both get onError with the same text.
                when (vm.deleteState) {
                    WelvaNexViewModel.DeleteState.DELETED -> cb.onDeleted()
                    // The failure text comes from localized.locale as it stands when the action
                    // runs.
                    WelvaNexViewModel.DeleteState.DELETE_FAILED ->
                        cb.onError(localized.locale.teamDeleteFailedMessage())
                    else -> {}
                }
            }
        }
    }

    fun confirmDelete() {
        liveInstance.addAction { _, vm -> vm.confirmDelete() }
    }

    fun resetTeamStorage() {
        liveInstance.addAction { _, vm -> vm.removeLogo() }
    }

    /**
     * The Boolean from saveSettings picks the branch. For example, true calls onSaved on every
     * observer, and false sends each observer teamSaveFailedMessage from the current locale.
     */
    fun checkPending() {
        liveInstance.addAction { localized, vm ->
            if (vm.saveSettings()) {
                eventObserverStore.forEachCallback { cb -> (cb as ProfileCallback).onSaved() }
            } else {
                eventObserverStore.forEachCallback { cb ->
                    (cb as ProfileCallback).onError(localized.locale.teamSaveFailedMessage())
                }
            }
        }
    }

    fun clearCurrencyPicker() {
        liveInstance.addAction { _, vm -> vm.clearCurrencyPicker() }
    }

    /**
     * Open and clear both go through setSelectingEmailSignature, with true and false respectively.
     */
    fun openEmailSignaturePicker() {
        liveInstance.addAction { _, vm -> vm.setSelectingEmailSignature(true) }
    }

    fun clearEmailSignaturePicker() {
        liveInstance.addAction { _, vm -> vm.setSelectingEmailSignature(false) }
    }

    /** [type] is the picked item's emailSignatureType, the name of a WelvaNexViewModel.DocumentType. */
    fun editEmailSignature(type: String) {
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that matches no
        // DocumentType constant. That throw happens when the action runs, not when this method is
        // called.
        liveInstance.addAction { _, vm -> vm.editEmailSignature(WelvaNexViewModel.DocumentType.valueOf(type)) }
    }

    fun closeEmailSignatureEditor() {
        // Reuses editEmailSignature with null rather than a DocumentType.
        liveInstance.addAction { _, vm -> vm.editEmailSignature(null) }
    }

    /**
     * Subject and body are set separately, one string per call, with no combining done here.
     */
    fun setEmailSignatureSubject(subject: String) {
        liveInstance.addAction { _, vm -> vm.setEmailSignatureSubject(subject) }
    }

    fun setEmailSignatureBody(body: String) {
        liveInstance.addAction { _, vm -> vm.setEmailSignatureBody(body) }
    }
}
