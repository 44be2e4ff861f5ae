/*
 * Turns payment status, amounts and payment records into view data for a payment list, formatting
 * money, dates and texts with the locale, currency and time zone from the settings.
 * formatPaymentList builds the whole screen. It takes the localized title and button texts, builds
 * the header through formatStatus and maps each payment through formatPayment. It adds an
 * empty-state block only when there are no payments. One localized string source is made from the
 * settings' locale when the formatter is built, and every method uses it.
 */
package app.document.edit

import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.common.CurrencyFormatter
import app.common.DateUtils
import app.core.FormatSettings
import app.format.PaymentMethodLabels
import app.model3.EmptyViewData
import app.model3.TextWithFallbackData
import app.payment.PaymentMethod
import app.payment.PaymentStatus
import app.viewdata2.PaymentListHeaderViewData
import app.viewdata2.PaymentListItemViewData
import app.viewdata2.PaymentListViewData

class PaymentFormatter(
  private val localization: FormatSettings,
) {
  private val formatter = LocalizedStrings.fromLocale(localization.locale)

  data class Payment(
    val paymentKey: String,
    val paymentMethodKey: String?,
    val paidAt: String?,
    val amount: Double?,
    val notes: String?,
  )

  /**
   * Formats the given payment status int he payment list header.
   */
  fun formatStatus(
    paymentStatusKey: String,
    totalAmount: Double?,
    outstandingAmount: Double?,
    paidAmount: Double?,
    paidPercent: Double?,
  ): PaymentListHeaderViewData {
    val paymentStatus = PaymentStatus.fromLabel(paymentStatusKey)

    // A null amount is formatted as zero, so a missing total, outstanding or paid amount still
    // shows as a currency value.
    val formattedTotalAmount = CurrencyFormatter.formatCurrency(totalAmount ?: 0, localization.locale, localization.currency)
    var formattedOutstandingAmount = CurrencyFormatter.formatCurrency(outstandingAmount ?: 0, localization.locale, localization.currency)
    val formattedPaidAmount = CurrencyFormatter.formatCurrency(paidAmount ?: 0, localization.locale, localization.currency)

    // Only a paid status replaces the header title. It shows the localized paid text in place of
    // the outstanding amount, and every other status keeps the formatted outstanding amount.
    when (paymentStatus) {
      PaymentStatus.PAID -> {
        formattedOutstandingAmount = formatter.paidStatusText()
      }
      PaymentStatus.UNPAID, PaymentStatus.PARTIALLY_PAID, PaymentStatus.OVERPAID -> {}
    }

    // Unpaid and partly paid share the outstanding subtitle, overpaid has its own, and paid has no
    // subtitle at all.
    val statusText = when (paymentStatus) {
      PaymentStatus.UNPAID, PaymentStatus.PARTIALLY_PAID -> formatter.outstandingSubtitle()
      PaymentStatus.OVERPAID -> formatter.overpaidSubtitle()
      PaymentStatus.PAID -> null
    }

    val paymentListHeaderIsPaid = paymentStatus == PaymentStatus.PAID

    // The total is passed before the paid amount, so the format's placeholders must take them in
    // that order. For example, a total of 100 and a paid amount of 40 fill the first slot with the
    // formatted 100 and the second with the formatted 40.
    val subtitle = StringFormatter.format(formatter.paidOfTotalFormat(), formattedTotalAmount, formattedPaidAmount)

    // A null paid percent becomes 0.0, so the progress value is never missing.
    return PaymentListHeaderViewData(
      title = formattedOutstandingAmount,
      subtitle = statusText,
      isFullyPaid = paymentListHeaderIsPaid,
      paidProgressText = subtitle,
      paidPercent = paidPercent ?: 0.0,
    )
  }

  /**
   * Formats the given payment in the payment list item.
   */
  fun formatPayment(payment: Payment): PaymentListItemViewData {
    val paidAt = payment.paidAt
    // The weekday date is only formatted when a payment time is present, and otherwise null is
    // passed on to the fallback text.
    val formattedDate = if (paidAt != null) {
      DateUtils.formatDateWeekday(paidAt, localization.locale, localization.timeZone)
    } else {
      null
    }

    // Every text field goes through fromTextOrLocalized with the same formatter. A missing amount
    // is formatted as 0.0, and the method key is passed to PaymentMethod.fromLabel even when it is
    // null.
    val item = PaymentListItemViewData(
      paymentKey = payment.paymentKey,
      amount = TextWithFallbackData.fromTextOrLocalized(CurrencyFormatter.formatCurrency(payment.amount ?: 0.0, localization.locale, localization.currency), formatter),
      method = TextWithFallbackData.fromTextOrLocalized(PaymentMethodLabels.paymentMethodLabel(PaymentMethod.fromLabel(payment.paymentMethodKey), formatter), formatter),
      paidAtFormatted = TextWithFallbackData.fromTextOrLocalized(formattedDate, formatter),
      notes = TextWithFallbackData.fromTextOrLocalized(payment.notes, formatter),
    )

    return item
  }

  /**
   * Formats the given payment list in the payment list view.
   */
  fun formatPaymentList(
    paymentStatusKey: String,
    totalAmount: Double?,
    outstandingAmount: Double?,
    paidAmount: Double?,
    paidPercent: Double?,
    payments: List<Payment>,
  ): PaymentListViewData {
    val title = formatter.paymentsTitle()
    val recordPaymentButtonText = formatter.recordPaymentButton()

    val header = formatStatus(paymentStatusKey, totalAmount, outstandingAmount, paidAmount, paidPercent)
    val items = payments.map { formatPayment(it) }
    // The empty block is set only for an empty payment list, and then the items list is empty too.
    val empty = if (payments.isEmpty()) {
      createFallbackFormat()
    } else {
      null
    }

    return PaymentListViewData(
      title = title,
      recordPaymentButtonText = recordPaymentButtonText,
      header = header,
      items = items,
      empty = empty,
    )
  }

  /**
   * The empty state's action reuses the record payment text, so it matches the list's own button.
   */
  private fun createFallbackFormat(): EmptyViewData {
    return EmptyViewData(
      isSearching = false,
      title = formatter.paymentsEmptyTitle(),
      subtitle = formatter.paymentsEmptyMessage(),
      actionButtonText = formatter.recordPaymentButton(),
    )
  }
}
