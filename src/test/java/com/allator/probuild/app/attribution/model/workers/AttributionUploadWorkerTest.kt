package com.allator.probuild.app.attribution.model.workers

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.allator.probuild.LocalServices
import com.allator.probuild.app.data.attribution.InstallReferrer
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication

/** The install attribution worker uploads the install referrer it is given to the backend, as a referral. */
@RunWith(RobolectricTestRunner::class)
class AttributionUploadWorkerTest {

    @Test
    fun uploadsTheInstallReferrerAsAnAttribution() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager runs work only in the app's default process; Robolectric names none (a phone names it after the package).
        ShadowApplication.setProcessName(app.packageName)
        app.applicationInfo.processName = app.packageName
        LocalServices.start(app)
        var stored: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference("attributions").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { stored = snapshot }
            override fun onCancelled(error: DatabaseError) {}
        })

        val referrer = InstallReferrer(mapOf("utm_source" to "invite"), 1_700_000_000L, null, "team9", "user3")
        val request = OneTimeWorkRequest.Builder(AttributionUploadWorker::class.java)
            .setInputData(AttributionUploadWorker.createInputData(referrer)).build()
        val work = WorkManager.getInstance(app)
        work.enqueue(request)
        LocalServices.until { work.getWorkInfoById(request.id).get()?.state?.isFinished == true }

        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(request.id).get()!!.state)
        val attribution = stored!!.children.single()
        assertEquals("referral", attribution.child("type").value)
        assertEquals("team9", attribution.child("data/referralTeamKey").value)
        assertEquals("invite", attribution.child("data/utm_source").value)
    }
}
