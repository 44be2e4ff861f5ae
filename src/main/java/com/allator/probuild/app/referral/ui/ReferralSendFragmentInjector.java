package com.allator.probuild.app.referral.ui;

/**
 * ReferralSendFragmentBase casts its component to this type on attach and injects its
 * ReferralSendFragment through it.
 */
public interface ReferralSendFragmentInjector {
    void injectReferralSendFragment(ReferralSendFragment fragment);
}
