package com.allator.probuild.app.data.attribution

// Install referrer details, with optional referral keys
data class InstallReferrer(
    val referrerData: Map<String, String>,
    val referrerClickTimestampSeconds: Long?,
    val installBeginTimestampSeconds: Long?,
    val referralTeamKey: String?,
    val referralUserKey: String?
)
