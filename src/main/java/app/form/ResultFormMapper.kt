/*
 * Turns a BusinessViewState and the current localized strings into one Navigator screen model for
 * a team profile: form sections, optional picker lists and delete dialogs. createView reads
 * everything from its two arguments and calls buildFormSections, which puts eight sections
 * together from one helper each. It then builds each picker list only while that picker's state is
 * SELECTING, and each dialog only for its own delete state. The class's only fields are two helper
 * builders made from the same localized context observable, and both resolve the signature views.
 * The payroll frequency is worked out from the pay period type and frequency, and it decides which
 * day rows and which selection appear.
 */
package app.form

import app.welvanex.WelvaNexViewModel
import app.welvanex.BusinessViewState
import app.welvanex.CurrencyIdentifier
import app.welvanex.LocaleIdentifier
import app.welvanex.TimeZoneInfo
import app.common.CodeLabels
import app.common.CurrencyFormatter
import app.common.DateUtils
import app.files.FileSummaryResult
import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.model3.FileViewData
import app.model3.KeyboardViewData
import app.model3.LabeledValueViewData
import app.model3.ListSelectionItemViewData
import app.model3.ListSelectionViewData
import app.model3.TextFieldViewData
import app.model3.UnitViewData
import app.observable.ObservableValue
import app.contract.LocalizedStrings
import app.teamprofile.viewdata.Navigator
import app.teamprofile.viewdata.TeamProfileAddressViewData
import app.teamprofile.viewdata.TeamProfileDeleteTeamViewData
import app.teamprofile.viewdata.TeamProfileEmailSignatureSectionViewData
import app.teamprofile.viewdata.TeamProfileInfoViewData
import app.teamprofile.viewdata.TeamProfileInternationalizationViewData
import app.teamprofile.viewdata.TeamProfileLogoViewData
import app.teamprofile.viewdata.TeamProfilePayrollViewData
import app.teamprofile.viewdata.TeamProfileSectionsViewData
import app.teamprofile.viewdata.TeamProfileTaxSectionViewData
import app.util.bridge.toDisplayState
import localize.LocalizedState
import payperiod.PayrollScheduleId

/**
 * The localized context observable goes both to the base provider and to the two signature helpers
 * below, so all three read the same locale source.
 */
class ResultFormMapper(localizedContextResult: ObservableValue<LocalizedState>) : CachedViewProvider<LocalizedState, BusinessViewState, Navigator>(
  localizedContextResult
) {
  /**
   * Used only while result.isSelectingEmailSignature is true, and its resolve result becomes
   * Navigator.signaturePicker; otherwise that slot is null.
   */
  private val textFields = DocumentSectionsBuilderImpl(localizedContextResult)
  /**
   * Resolved on every createView call, with no gating flag, and its result becomes
   * Navigator.signatureEditor.
   */
  private val choiceFields = DocumentSummaryBuilderImpl(localizedContextResult)


  /**
   * Builds the labeled day row used for twiceAMonthEndDay2. For any frequency other than
   * TWICE_A_MONTH, including null, it returns null so the row is hidden. For TWICE_A_MONTH with
   * day 20, the value is codeLabels.labelFor(20), and a null day is passed straight to labelFor.
   */
  private fun twiceAMonthPrimaryDay(
    strings: LocalizedStrings,
    frequency: PayrollScheduleId?,
    codeLabels: CodeLabels,
    day: Int?
  ): LabeledValueViewData? {
    if (frequency != PayrollScheduleId.TWICE_A_MONTH) return null
    return LabeledValueViewData(strings.twiceAMonthPrimaryDayLabel(), codeLabels.labelFor(day))
  }

  /**
   * The when expression covers every PayrollScheduleId entry with no else branch, so adding a new
   * schedule entry makes this fail to compile until it is given a label.
   */
  private fun frequencyLabel(frequency: PayrollScheduleId, strings: LocalizedStrings): String {
    return when (frequency) {
      PayrollScheduleId.MONTHLY -> strings.monthlyLabel()
      PayrollScheduleId.WEEKLY -> strings.weeklyLabel()
      PayrollScheduleId.BI_WEEKLY -> strings.biWeeklyLabel()
      PayrollScheduleId.EVERY_FOUR_WEEKS -> strings.everyFourWeeksLabel()
      PayrollScheduleId.TWICE_A_MONTH -> strings.twiceAMonthLabel()
    }
  }

  /**
   * Builds the four address text fields: address, city, province and postal code. Each one shows
   * an empty string when its state value is null, shows no error, and is disabled whenever the
   * state is not editable.
   */
  private fun buildNameSection(state: BusinessViewState, strings: LocalizedStrings): TeamProfileAddressViewData {
    val sectionTitle = strings.addressSectionTitle()
    val addressLabel = strings.addressLabel()
    val addressError: String? = null
    val addressField = TextFieldViewData(
      label = addressLabel,
      text = state.address ?: "",
      error = addressError,
      keyboard = KeyboardViewData(keyboardType = "text", capitalizeType = "words"),
      multiline = false,
      autoFocus = false,
      disabled = !state.isEditable
    )

    val cityLabel = strings.cityLabel()
    val cityError: String? = null
    val cityField = TextFieldViewData(
      label = cityLabel,
      text = state.city ?: "",
      error = cityError,
      keyboard = KeyboardViewData(keyboardType = "text", capitalizeType = "words"),
      multiline = false,
      autoFocus = false,
      disabled = !state.isEditable
    )

    val provinceLabel = strings.provinceLabel()
    val provinceError: String? = null
    val provinceField = TextFieldViewData(
      label = provinceLabel,
      text = state.province ?: "",
      error = provinceError,
      keyboard = KeyboardViewData(keyboardType = "text", capitalizeType = "words"),
      multiline = false,
      autoFocus = false,
      disabled = !state.isEditable
    )

    val postalCodeLabel = strings.postalCodeLabel()
    val postalCodeError: String? = null
    // Postal code capitalizes every character, while the other three fields capitalize words.
    val postalCodeField = TextFieldViewData(
      label = postalCodeLabel,
      text = state.postalCode ?: "",
      error = postalCodeError,
      keyboard = KeyboardViewData(keyboardType = "text", capitalizeType = "characters"),
      multiline = false,
      autoFocus = false,
      disabled = !state.isEditable
    )

    return TeamProfileAddressViewData(sectionTitle, addressField, cityField, provinceField, postalCodeField)
  }

  /**
   * Picks the signature subtitle. The default subtitle appears only when all four templates count
   * as default.
   */
  private fun buildSelectionSection(
    state: BusinessViewState,
    strings: LocalizedStrings
  ): TeamProfileEmailSignatureSectionViewData {
    // A template counts as default when it is null or matches the localized default text exactly.
    // For example, a null subject with a custom body makes isDefaultSignature false, so the custom
    // subtitle is shown.
    val isDefaultEstimateSubject = state.estimateEmailSignatureSubject == null || state.estimateEmailSignatureSubject == strings.defaultEstimateSubject()
    val isDefaultEstimateBody = state.estimateEmailSignatureBody == null || state.estimateEmailSignatureBody == strings.defaultEstimateBody()
    val isDefaultInvoiceSubject = state.invoiceEmailSignatureSubject == null || state.invoiceEmailSignatureSubject == strings.defaultInvoiceSubject()
    val isDefaultInvoiceBody = state.invoiceEmailSignatureBody == null || state.invoiceEmailSignatureBody == strings.defaultInvoiceBody()

    val isDefaultSignature = isDefaultEstimateSubject && isDefaultEstimateBody && isDefaultInvoiceSubject && isDefaultInvoiceBody
    return TeamProfileEmailSignatureSectionViewData(
      sectionTitle = strings.emailSignatureSectionTitle(),
      title = strings.emailSignatureTitle(),
      subtitle = if (isDefaultSignature) strings.defaultEmailSignatureSubtitle() else strings.customEmailSignatureSubtitle()
    )
  }

  /**
   * Builds the name, email, phone and extra-details fields. Email is the only field here with a
   * computed error and a computed autofocus.
   */
  private fun buildContactSection(state: BusinessViewState, strings: LocalizedStrings): TeamProfileInfoViewData {
    val sectionTitle = strings.infoSectionTitle()
    val nameLabel = strings.teamNameLabel()
    val nameError: String? = null
    val nameField = TextFieldViewData(
      label = nameLabel,
      text = state.name ?: "",
      error = nameError,
      keyboard = KeyboardViewData(keyboardType = "text", capitalizeType = "words"),
      multiline = false,
      autoFocus = false,
      disabled = !state.isEditable
    )

    val emailLabel = strings.emailLabel()
    // The error appears only when the email is invalid and focusOnEmail is set, so an invalid
    // address gives no error text until focus is asked for.
    val emailError = if (!state.isEmailValid && state.focusOnEmail) strings.emailErrorText() else null
    val emailField = TextFieldViewData(
      label = emailLabel,
      text = state.email ?: "",
      error = emailError,
      keyboard = KeyboardViewData(keyboardType = "email", capitalizeType = "none"),
      multiline = false,
      autoFocus = state.focusOnEmail,
      disabled = !state.isEditable
    )

    val phoneLabel = strings.phoneNumberLabel()
    val phoneError: String? = null
    val phoneField = TextFieldViewData(
      label = phoneLabel,
      text = state.phoneNumber ?: "",
      error = phoneError,
      keyboard = KeyboardViewData(keyboardType = "phone", capitalizeType = "none"),
      multiline = false,
      autoFocus = false,
      disabled = !state.isEditable
    )

    val extraLabel = strings.extraDetailsLabel()
    val extraError: String? = null
    // Extra details is the only multiline field in this section, and it capitalizes sentences.
    val extraField = TextFieldViewData(
      label = extraLabel,
      text = state.extraDetails ?: "",
      error = extraError,
      keyboard = KeyboardViewData(keyboardType = "text", capitalizeType = "sentences"),
      multiline = true,
      autoFocus = false,
      disabled = !state.isEditable
    )

    return TeamProfileInfoViewData(sectionTitle, nameField, emailField, phoneField, extraField)
  }

  /**
   * Builds the locale, currency and time-zone rows shown as read-only labeled values.
   */
  private fun buildAddressSection(
    state: BusinessViewState,
    strings: LocalizedStrings
  ): TeamProfileInternationalizationViewData {
    val localeNames = LocaleNameResolver(strings)
    // The match ignores letter case. If no entry matches, the raw stored identifier is shown as it
    // is, which may be null.
    val localeIdentifier = LocaleIdentifier.values().find { it.identifier.equals(state.localeIdentifier, ignoreCase = true) }
    val localeDisplayName = localeIdentifier?.let { localeNames.displayName(it) } ?: state.localeIdentifier

    val currencyNames = CurrencyNameResolver(strings)
    val currencyIdentifier = CurrencyIdentifier.values().find { it.identifier.equals(state.currencyIdentifier, ignoreCase = true) }
    // Currency is resolved the same way. The time zone below gets no lookup and shows
    // state.timeZoneIdentifier directly.
    val currencyDisplayName = currencyIdentifier?.let { currencyNames.resolveCurrencyName(it) } ?: state.currencyIdentifier

    return TeamProfileInternationalizationViewData(
      sectionTitle = strings.internationalizationSectionTitle(),
      locale = LabeledValueViewData(
        strings.localeLabel(),
        localeDisplayName
      ),
      currency = LabeledValueViewData(
        strings.currencyLabel(),
        currencyDisplayName
      ),
      timeZone = LabeledValueViewData(
        strings.timeZoneLabel(),
        state.timeZoneIdentifier
      )
    )
  }

  /**
   * Builds the logo section and chooses its button texts from editability and whether the selected
   * file is on the device.
   */
  private fun buildOwnerSection(state: BusinessViewState, strings: LocalizedStrings): TeamProfileLogoViewData {
    val sectionTitle = strings.logoSectionTitle()
    val selectedFile = state.logoFileSummary
    // A null summary or one with isOnDevice false counts as having no logo, even if buildDateRange
    // still returns a file view for it.
    val hasLogo = selectedFile?.isOnDevice == true
    val currentLogo = if (selectedFile != null) buildDateRange(selectedFile) else null
    val currentLogoAltText = strings.logoAltDescription()
    // Editable with a logo gives the change text; editable without one gives the upload text; not
    // editable gives null, which hides the button.
    val uploadButtonText = if (state.isEditable && hasLogo) {
      strings.changeLogoWithFileButtonText()
    } else if (state.isEditable) {
      strings.uploadLogoButtonText()
    } else {
      null
    }
    // Remove is offered only when both editable and hasLogo are true.
    val removeButtonText = if (state.isEditable && hasLogo) {
      strings.removeLogoButtonText()
    } else {
      null
    }
    return TeamProfileLogoViewData(
      sectionTitle = sectionTitle,
      file = currentLogo,
      logoAltDescription = currentLogoAltText,
      placeholder = strings.logoSectionTitle(),
      changeLogoButtonText = uploadButtonText,
      removeLogoButtonText = removeButtonText
    )
  }

  /**
   * Returns the formatted last-closed date only when lastClosedAt and timeZoneId are both present
   * and the frequency is WEEKLY, BI_WEEKLY or EVERY_FOUR_WEEKS; otherwise it returns null.
   */
  private fun weeklyPeriodDate(
    strings: LocalizedStrings,
    frequency: PayrollScheduleId?,
    lastClosedAt: String?,
    timeZoneId: String?,
    localeTag: String
  ): LabeledValueViewData? {
    if (lastClosedAt == null) return null
    if (timeZoneId == null) return null
    if (frequency != PayrollScheduleId.WEEKLY && frequency != PayrollScheduleId.BI_WEEKLY && frequency != PayrollScheduleId.EVERY_FOUR_WEEKS) return null
    return LabeledValueViewData(strings.weeklyPeriodDateLabel(), DateUtils.formatDateWeekday(lastClosedAt, localeTag, timeZoneId))
  }

  /**
   * Builds the locale picker only while it is SELECTING. The three preferred locales come first,
   * then all other entries in enum order with no duplicates.
   */
  private fun countryOptions(strings: LocalizedStrings, searchQuery: String?, localeIdentifier: String?, pickerState: WelvaNexViewModel.PickerState?): ListSelectionViewData? {
    return if (pickerState == WelvaNexViewModel.PickerState.SELECTING) {
      val localeNames = LocaleNameResolver(strings)
      val preferred = listOf(
        LocaleIdentifier.EN_US,
        LocaleIdentifier.EN_CA,
        LocaleIdentifier.EN_GB
      )
      val remaining = LocaleIdentifier.values().filter { it !in preferred }
      val ordered = preferred + remaining
      val options = ordered.map { option -> option.identifier to localeNames.displayName(option) }
      // The search checks the display name, not the identifier, and ignores letter case. A null
      // query keeps every option, and an empty query also keeps all of them, since every string
      // contains "".
      val filtered = options.filter { option -> searchQuery == null || option.second.contains(searchQuery, ignoreCase = true) }
      ListSelectionViewData(
        title = strings.localeTitle(),
        description = null,
        items = filtered.map { option ->
          ListSelectionItemViewData(
            itemKey = option.first,
            itemName = option.second,
            itemDescription = null,
            selected = option.first.equals(localeIdentifier, ignoreCase = true),
            alwaysSelected = false
          )
        }
      )
    } else {
      null
    }
  }

  /**
   * Returns the monthly end-day row only for MONTHLY; every other frequency, including null, gets
   * null.
   */
  private fun monthlyDate(strings: LocalizedStrings, frequency: PayrollScheduleId?, codeLabels: CodeLabels, day: Int?): LabeledValueViewData? {
    if (frequency != PayrollScheduleId.MONTHLY) return null
    return LabeledValueViewData(strings.monthlyDateLabel(), codeLabels.labelFor(day))
  }

  /**
   * Produces "start - end", with both parts as weekday dates in the given time zone. It returns
   * null when there is no time zone or no current pay period, and the caller then shows a null
   * value under the current-period label.
   */
  private fun formatDateRange(state: BusinessViewState, localeTag: String, timeZoneId: String?): String? {
    if (timeZoneId == null) return null
    val currentPayPeriod = state.currentPayPeriod
    val dateUtils = DateUtils
    if (currentPayPeriod != null) {
      return dateUtils.formatDateWeekday(currentPayPeriod.start, localeTag, timeZoneId) + " - " + dateUtils.formatDateWeekday(currentPayPeriod.end, localeTag, timeZoneId)
    }
    return null
  }

  /**
   * Lists days 1 to 31 as keys "1" to "31". A day whose label is null shows "", and a null
   * selectedDay leaves every item unselected.
   */
  private fun dayOfMonthOptions(strings: LocalizedStrings, selectedDay: Int?, pickerState: WelvaNexViewModel.PickerState?): ListSelectionViewData? {
    return if (pickerState == WelvaNexViewModel.PickerState.SELECTING) {
      val codeLabels = CodeLabels(strings)
      ListSelectionViewData(
        title = strings.monthlyEndDayTitle(),
        description = null,
        items = (1..31).map { day ->
          ListSelectionItemViewData(
            itemKey = "$day",
            itemName = codeLabels.labelFor(day) ?: "",
            itemDescription = null,
            selected = day == selectedDay,
            alwaysSelected = false
          )
        }
      )
    } else {
      null
    }
  }

  /**
   * Lists every schedule in enum order. Items are matched to the selection by identifier, so a
   * null selection marks none.
   */
  private fun frequencyOptions(strings: LocalizedStrings, selectedFrequency: PayrollScheduleId?, pickerState: WelvaNexViewModel.PickerState?): ListSelectionViewData? {
    return if (pickerState == WelvaNexViewModel.PickerState.SELECTING) {
      ListSelectionViewData(
        title = strings.frequencyTitle(),
        description = null,
        items = PayrollScheduleId.values().map { freq ->
          ListSelectionItemViewData(
            itemKey = freq.identifier,
            itemName = frequencyLabel(freq, strings),
            itemDescription = null,
            selected = freq.identifier == selectedFrequency?.identifier,
            alwaysSelected = false
          )
        }
      )
    } else {
      null
    }
  }

  /**
   * Covers days 1 to 15 for the first twice-a-month end day. Together with secondHalfDayOptions
   * (16 to 31), it spans the whole month with no overlap.
   */
  private fun firstHalfDayOptions(strings: LocalizedStrings, selectedDay: Int?, pickerState: WelvaNexViewModel.PickerState?): ListSelectionViewData? {
    return if (pickerState == WelvaNexViewModel.PickerState.SELECTING) {
      val codeLabels = CodeLabels(strings)
      ListSelectionViewData(
        title = strings.firstHalfDayTitle(),
        description = null,
        items = (1..15).map { day ->
          ListSelectionItemViewData(
            itemKey = "$day",
            itemName = codeLabels.labelFor(day) ?: "",
            itemDescription = null,
            selected = day == selectedDay,
            alwaysSelected = false
          )
        }
      )
    } else {
      null
    }
  }

  /**
   * Offers only days 16 to 31, so a stored second day below 16 is never shown as selected here.
   */
  private fun secondHalfDayOptions(strings: LocalizedStrings, selectedDay: Int?, pickerState: WelvaNexViewModel.PickerState?): ListSelectionViewData? {
    return if (pickerState == WelvaNexViewModel.PickerState.SELECTING) {
      val codeLabels = CodeLabels(strings)
      ListSelectionViewData(
        title = strings.secondHalfDayTitle(),
        description = null,
        items = (16..31).map { day ->
          ListSelectionItemViewData(
            itemKey = "$day",
            itemName = codeLabels.labelFor(day) ?: "",
            itemDescription = null,
            selected = day == selectedDay,
            alwaysSelected = false
          )
        }
      )
    } else {
      null
    }
  }

  /**
   * Builds the payroll section. A null frequency (an unknown type and frequency pair) leaves the
   * schedule value null and hides every frequency-specific row.
   */
  private fun buildScheduleSection(
    state: BusinessViewState,
    strings: LocalizedStrings,
    localeTag: String,
    timeZoneId: String?
  ): TeamProfilePayrollViewData {
    val frequency = PayrollScheduleId.fromPayPeriod(state.payPeriodType?.identifier, state.payPeriodFrequency)
    val codeLabels = CodeLabels(strings)
    val sectionTitle = strings.payrollSectionTitle()
    val schedule = LabeledValueViewData(strings.scheduleLabel(), frequency?.let { frequencyLabel(it, strings) })
    val lastClosedAt = state.payPeriodLastClosedAt
    // At most one kind of date row is non-null for a given frequency: the weekly date for the
    // three week-based schedules, the monthly day for MONTHLY, or the two day rows for
    // TWICE_A_MONTH.
    val weeklyPeriodDate = weeklyPeriodDate(strings, frequency, state.payPeriodLastClosedAt, timeZoneId, localeTag)
    val monthlyEndDay = monthlyDate(strings, frequency, codeLabels, state.monthlyEndDay)
    // twiceAMonthEndDay1 uses the secondary-day label and twiceAMonthEndDay2 uses the primary-day
    // label; both carry the value labels from codeLabels.
    val twiceAMonthDay1 = twiceAMonthSecondaryDay(strings, frequency, codeLabels, state.twiceAMonthEndDay1)
    val twiceAMonthDay2 = twiceAMonthPrimaryDay(strings, frequency, codeLabels, state.twiceAMonthEndDay2)
    // The current-period row is always present, even when formatDateRange returns null.
    val currentPayPeriodDateRange = LabeledValueViewData(strings.currentPeriodLabel(), formatDateRange(state, localeTag, timeZoneId))

    return TeamProfilePayrollViewData(
      sectionTitle = sectionTitle,
      schedule = schedule,
      lastPeriodClosedAtIso = lastClosedAt,
      lastPeriodClosedAtLocalFormat = weeklyPeriodDate,
      monthlyEndDay = monthlyEndDay,
      twiceAMonthEndDay1 = twiceAMonthDay1,
      twiceAMonthEndDay2 = twiceAMonthDay2,
      currentPeriod = currentPayPeriodDateRange
    )
  }

  /**
   * Builds the time-zone picker only while it is SELECTING. Each row shows the identifier and the
   * current time in that zone.
   */
  private fun timeZoneOptions(
    strings: LocalizedStrings,
    localeTag: String,
    searchQuery: String?,
    timeZoneId: String?,
    pickerState: WelvaNexViewModel.PickerState?
  ): ListSelectionViewData? {
    return if (pickerState == WelvaNexViewModel.PickerState.SELECTING) {
      // The current time is read once, so every row's description is formatted from the same
      // instant.
      val now = DateUtils.nowIso()
      val options = TimeZoneInfo.values().map { it.identifier }
      val filtered = options.filter { option -> searchQuery == null || option.contains(searchQuery, ignoreCase = true) }
      // Sorting happens after filtering and compares identifiers as plain strings, unlike the
      // locale and currency lists, which keep a preferred order.
      val sorted = filtered.sorted()
      ListSelectionViewData(
        title = strings.timeZoneTitle(),
        description = null,
        items = sorted.map { option ->
          ListSelectionItemViewData(
            itemKey = option,
            itemName = option,
            itemDescription = DateUtils.formatTime(now, localeTag, option),
            selected = option.equals(timeZoneId, ignoreCase = true),
            alwaysSelected = false
          )
        }
      )
    } else {
      null
    }
  }

  /**
   * Mirrors twiceAMonthPrimaryDay with the secondary label. It returns null unless the frequency
   * is TWICE_A_MONTH.
   */
  private fun twiceAMonthSecondaryDay(strings: LocalizedStrings, frequency: PayrollScheduleId?, codeLabels: CodeLabels, day: Int?): LabeledValueViewData? {
    if (frequency != PayrollScheduleId.TWICE_A_MONTH) return null
    return LabeledValueViewData(strings.twiceAMonthSecondaryDayLabel(), codeLabels.labelFor(day))
  }

  /**
   * Assembles all eight sections from the same state and strings. The delete section needs only
   * the localized button text.
   */
  private fun buildFormSections(state: BusinessViewState, strings: LocalizedStrings, localeTag: String): TeamProfileSectionsViewData {
    val timeZoneId = state.timeZoneIdentifier
    return TeamProfileSectionsViewData(
      logo = buildOwnerSection(state, strings),
      info = buildContactSection(state, strings),
      address = buildNameSection(state, strings),
      internationalization = buildAddressSection(state, strings),
      payroll = buildScheduleSection(state, strings, localeTag, timeZoneId),
      emailSignature = buildSelectionSection(state, strings),
      tax = buildAmountSection(state, strings),
      deleteTeam = TeamProfileDeleteTeamViewData(deleteButtonText = strings.deleteTeamButtonText())
    )
  }

  /**
   * Builds the tax-rate field. defaultTaxRate is converted to Double and formatted with
   * formatWholeNumber, a null rate shows "", and "%" is shown after the value because prefix is
   * false.
   */
  private fun buildAmountSection(state: BusinessViewState, strings: LocalizedStrings) = TeamProfileTaxSectionViewData(
    sectionTitle = strings.taxSectionTitle(),
    rate = TextFieldViewData(
      label = strings.taxRateLabel(),
      text = state.defaultTaxRate?.let { CurrencyFormatter.formatWholeNumber(it.toDouble()) } ?: "",
      error = null,
      keyboard = KeyboardViewData(keyboardType = "numberDecimal", capitalizeType = "none"),
      multiline = false,
      autoFocus = false,
      disabled = !state.isEditable,
      unit = UnitViewData(symbol = "%", prefix = false)
    )
  )

  /**
   * Returns null only when the file is neither on the device nor has a generation. Otherwise the
   * summary is converted with toDisplayState.
   */
  private fun buildDateRange(summary: FileSummaryResult): FileViewData? {
    if (!summary.isOnDevice && summary.generation == null) return null
    return summary.toDisplayState()
  }

  /**
   * Works like the locale picker, with four preferred currencies first. The search checks
   * localized currency names without regard to case, and selection compares identifiers without
   * regard to case.
   */
  private fun currencyOptions(strings: LocalizedStrings, searchQuery: String?, currencyIdentifier: String?, pickerState: WelvaNexViewModel.PickerState?): ListSelectionViewData? {
    return if (pickerState == WelvaNexViewModel.PickerState.SELECTING) {
      val currencyNames = CurrencyNameResolver(strings)
      val preferred = listOf(
        CurrencyIdentifier.USD,
        CurrencyIdentifier.CAD,
        CurrencyIdentifier.EUR,
        CurrencyIdentifier.GBP
      )
      val remaining = CurrencyIdentifier.values().filter { it !in preferred }
      val ordered = preferred + remaining
      val options = ordered.map { option -> option.identifier to currencyNames.resolveCurrencyName(option) }
      val filtered = options.filter { option -> searchQuery == null || option.second.contains(searchQuery, ignoreCase = true) }
      ListSelectionViewData(
        title = strings.currencyTitle(),
        description = null,
        items = filtered.map { option ->
          ListSelectionItemViewData(
            itemKey = option.first,
            itemName = option.second,
            itemDescription = null,
            selected = option.first.equals(currencyIdentifier, ignoreCase = true),
            alwaysSelected = false
          )
        }
      )
    } else {
      null
    }
  }

  /**
   * Reads all screen data from the localized context and the business state. Nothing from an
   * earlier call is reused inside this method.
   */
  override fun createView(context: LocalizedState, result: BusinessViewState): Navigator {
    val strings = context.locale
    val localeTag = context.localeTag
    val titleText = strings.teamProfileTitle()
    // Editability stands in for having a team here, so the edit and delete header texts are null
    // whenever the state is not editable.
    val hasTeam = result.isEditable
    val editButtonText = if (hasTeam) strings.editTeamLabel() else null
    val deleteHeaderText = if (hasTeam) strings.deleteTeamLabel() else null
    // Save is shown only after a change but enabled only while editable, so a modified,
    // non-editable state shows a disabled save.
    val isSaveVisible = result.isModified
    val isSaveEnabled = result.isEditable
    val isSaving = result.isSaveInProgress
    val isDeleting = result.isDeleteInProgress
    val sections = buildFormSections(result, strings, localeTag)
    // The frequency is worked out the same way as in buildScheduleSection, so the schedule picker
    // marks the same schedule the payroll section displays.
    val frequency = PayrollScheduleId.fromPayPeriod(result.payPeriodType?.identifier, result.payPeriodFrequency)
    val scheduleOptions = frequencyOptions(strings, frequency, result.selectPayrollScheduleState)
    // Each picker gets its own picker state. Several can be non-null at once if several states are
    // SELECTING together.
    val monthlyDayOptions = dayOfMonthOptions(strings, result.monthlyEndDay, result.selectPayrollMonthlyEndDay)
    val twiceAMonthDay1Options = firstHalfDayOptions(strings, result.twiceAMonthEndDay1, result.selectPayrollTwiceAMonthEndDay1)
    val twiceAMonthDay2Options = secondHalfDayOptions(strings, result.twiceAMonthEndDay2, result.selectPayrollTwiceAMonthEndDay2)
    val localeOptions = countryOptions(strings, result.localeSearchQuery, result.localeIdentifier, result.selectLocaleState)
    val currencyOptions = currencyOptions(strings, result.currencySearchQuery, result.currencyIdentifier, result.selectCurrencyState)
    val timeZoneOptions = timeZoneOptions(strings, localeTag, result.timeZoneSearchQuery, result.timeZoneIdentifier, result.selectTimeZoneState)
    // deleteState holds one value and the three dialogs check three different entries, so at most
    // one delete dialog is non-null at a time.
    val deleteConfirmDialog = if (result.deleteState == WelvaNexViewModel.DeleteState.CONFIRMING) {
      DialogViewData(
        title = strings.confirmDeleteTitle(),
        message = strings.confirmDeleteMessage(),
        cancelButtonText = strings.cancelButtonText(),
        confirmButtonText = strings.confirmDeleteButtonText(),
        confirmButtonIsDestructive = true
      )
    } else {
      null
    }
    // The second confirmation reuses the destructive confirm text, so both steps present the same
    // button before a delete goes ahead.
    val deleteDoubleConfirmDialog = if (result.deleteState == WelvaNexViewModel.DeleteState.DOUBLE_CONFIRMING) {
      DialogViewData(
        title = strings.doubleConfirmTitle(),
        message = strings.doubleConfirmMessage(),
        cancelButtonText = strings.cancelButtonText(),
        confirmButtonText = strings.confirmDeleteButtonText(),
        confirmButtonIsDestructive = true
      )
    } else {
      null
    }

    // The error dialog exists only after a delete has failed.
    val deleteErrorDialog = if (result.deleteState == WelvaNexViewModel.DeleteState.DELETE_FAILED) {
      // Unlike the two confirm dialogs, its confirm button is not destructive and uses the generic
      // confirm text.
      DialogViewData(
        title = strings.deleteTeamDialogTitle(),
        message = strings.deleteTeamDialogMessage(),
        cancelButtonText = strings.cancelButtonText(),
        confirmButtonText = strings.confirmButtonText(),
        confirmButtonIsDestructive = false
      )
    } else {
      null
    }

    return Navigator(
      titleText = titleText,
      editButtonText = editButtonText,
      deleteHeaderText = deleteHeaderText,
      isSaveVisible = isSaveVisible,
      isSaveEnabled = isSaveEnabled,
      isSaving = isSaving,
      isDeleting = isDeleting,
      sections = sections,
      scheduleOptions = scheduleOptions,
      monthlyDayOptions = monthlyDayOptions,
      twiceAMonthDay1Options = twiceAMonthDay1Options,
      twiceAMonthDay2Options = twiceAMonthDay2Options,
      localeOptions = localeOptions,
      currencyOptions = currencyOptions,
      timeZoneOptions = timeZoneOptions,
      signaturePicker = if (result.isSelectingEmailSignature) textFields.resolve(result) else null,
      signatureEditor = choiceFields.resolve(result),
      deleteConfirmDialog = deleteConfirmDialog,
      deleteDoubleConfirmDialog = deleteDoubleConfirmDialog,
      deleteErrorDialog = deleteErrorDialog,
      isModified = result.isModified
    )
  }
}
