package com.allator.probuild.app.users.ui;

/**
 * What the application component does for PhoneNumberChangeAddFragment (its Hilt base ClientListArgs calls it).
 */
public interface PhoneNumberChangeAddFragmentInjector {
    void injectPhoneNumberChangeAddFragment(PhoneNumberChangeAddFragment fragment);
}
