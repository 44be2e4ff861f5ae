package app.contract

/**
 * The English strings. The labels are day-of-month ordinals, the number going in for %s; day 31
 * stands for the month's last day.
 */
object EnglishStrings : LocalizedStrings {
    override fun labelOne(): String = "%sst"

    override fun labelTwo(): String = "%snd"

    override fun labelThree(): String = "%srd"

    override fun labelThirtyOne(): String = "Last day"

    override fun labelFormat(): String = "%sth"

    override fun fallbackText(): String = "Not set"
}
