package com.allator.probuild.app.location.ui

/**
 * The Hilt base that LocationPickerFragment extends: the hand-written Hilt_LocationPickerFragment.
 */
typealias LocationHiltFragment = Hilt_LocationPickerFragment
