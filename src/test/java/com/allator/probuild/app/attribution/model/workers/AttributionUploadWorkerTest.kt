/*
 * Robolectric tests of the attribution upload path against the services that LocalServices.start
 * brings up. The first test enqueues AttributionUploadWorker directly, with input from
 * createInputData, and watches the attributions node through a Firebase listener until the work
 * has finished. The second fakes the Play Store's install referrer service and opens
 * NewUserActivity twice. It then checks through LocalServices.read that the store's referrer lands
 * in attributions only once.
 */
package com.allator.probuild.app.attribution.model.workers

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.allator.probuild.LocalServices
import com.allator.probuild.app.controller.viewmodels.InstallReferrerViewModel
import com.allator.probuild.app.data.attribution.InstallReferrer
import com.allator.probuild.app.ui.NewUserActivity
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

/** The install attribution worker uploads the install referrer it is given to the backend, as a referral. */
@RunWith(RobolectricTestRunner::class)
class AttributionUploadWorkerTest {

    @Test
    fun uploadsTheInstallReferrerAsAnAttribution() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager runs work only in the app's default process; Robolectric names none (a phone names it after the package).
        ShadowApplication.setProcessName(app.packageName)
        // Both the running process name and applicationInfo's process name are set, so the two
        // agree.
        app.applicationInfo.processName = app.packageName
        LocalServices.start(app)
        var stored: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference("attributions").addValueEventListener(object : ValueEventListener {
            // Each change replaces stored with the whole attributions node, so the asserts below
            // see its latest state.
            override fun onDataChange(snapshot: DataSnapshot) { stored = snapshot }
            override fun onCancelled(error: DatabaseError) {}
        })

        val referrer = InstallReferrer(mapOf("utm_source" to "invite"), 1_700_000_000L, null, "team9", "user3")
        val request = OneTimeWorkRequest.Builder(AttributionUploadWorker::class.java)
            .setInputData(AttributionUploadWorker.createInputData(referrer)).build()
        val work = WorkManager.getInstance(app)
        work.enqueue(request)
        // isFinished also holds for FAILED and CANCELLED, so the wait ends on any outcome and the
        // next line tells success apart.
        LocalServices.until { work.getWorkInfoById(request.id).get()?.state?.isFinished == true }

        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(request.id).get()!!.state)
        // single fails unless exactly one referral child exists; its data carries the referrer's
        // team key and the utm_source from the map.
        val attribution = stored!!.children.single { it.child("type").value == "referral" }
        assertEquals("referral", attribution.child("type").value)
        assertEquals("team9", attribution.child("data/referralTeamKey").value)
        assertEquals("invite", attribution.child("data/utm_source").value)
    }

    @Test
    fun aPlainInstallsPlayReferrerIsUploadedOnce() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        // The Play Store's install referrer service (Robolectric has no store): an install from the store's listing.
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).addServiceIfNotPresent(store)
        // Gives the store package a version code next to its service, since the referrer client
        // looks at the store's package info before binding.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(store.packageName).versionCode = 83_730_000
        val bind = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store)
        // The filter lets the bind intent's action resolve to the store component, and the next
        // line hands back the stub when that intent is bound.
        shadowOf(app.packageManager).addIntentFilterForService(store, IntentFilter(bind.action))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store, object : IGetInstallReferrerService.Stub() {
            // The stub answers with a fixed referrer string whose utm_medium is organic, which the
            // last assertion looks for.
            override fun c(request: Bundle) = Bundle().apply {
                putString("install_referrer", "utm_source=google-play&utm_medium=organic")
                putLong("install_begin_timestamp_seconds", 1_700_000_000L)
            }
        })
        // The worker's class name is the unique work name the uploads are queried by.
        val name = AttributionUploadWorker::class.java.name
        val work = WorkManager.getInstance(app)

        // The app opened twice with no one signed in: the sign-in screen reads the referrer each time.
        repeat(2) {
            val model = ViewModelProvider(Robolectric.buildActivity(NewUserActivity::class.java).setup().get())[InstallReferrerViewModel::class.java]
            // all is true for an empty list, so each round waits for the referrer to arrive and
            // for any upload queued under that name to finish.
            LocalServices.until { model.referrerLive.value != null && work.getWorkInfosForUniqueWork(name).get().all { it.state.isFinished } }
        }
        val uploads = LocalServices.read("attributions").children.filter { it.child("type").value == "google" }
        // Two reads of the same referrer give exactly one upload typed google.
        assertEquals(1, uploads.size)
        assertEquals("organic", uploads.single().child("data/utm_medium").value)
    }
}
