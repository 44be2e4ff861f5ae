package app.clockin

import radio.RadioSelectionViewData

/**
 * A project entry of the clock-in drop-down: the view model fills the list with radio selection
 * rows, so the entry is that type.
 */
typealias DropDownEntryViewData = RadioSelectionViewData
