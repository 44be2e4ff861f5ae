package com.allator.probuild

import android.app.Application
import androidx.fragment.app.Fragment
import app.databinding.FormScreenBinding
import app.databinding.NestedScrollCardBinding
import app.databinding.ProgressFormBinding2
import app.databinding.SpinnerFormBinding
import app.databinding.TextInputFormBinding
import app.ui.auth.AuthOptionsFragment
import app.ui.auth.BusinessSignUpFragment
import app.ui.auth.PhoneNumberFragment
import app.ui.auth.ProgressVerifyFragment
import app.ui.auth.VerifyCodeFragment
import com.allator.probuild.app.ui.NewUserActivity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.startup.InitializationProvider
import com.allator.probuild.app.controller.services.OnlineService
import com.allator.probuild.app.timesheets.services.TimesheetService
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtilLight
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.google.firebase.sessions.SessionLifecycleService
import localbackend.LocalBackend
import localdevice.FusedLocationStandIn
import localdevice.MapsRendererStandIn
// the billing service
import android.content.IntentFilter
import localdevice.PlayBillingStandIn
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import android.os.Handler
import android.view.View
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import android.os.Looper
import android.os.SystemClock
import app.di.DependencyProvider
import app.invite.presenter.Sink
import app.invite.presenter.UserAddEventSender
import app.invite.presenter.UserAddFactory
import app.user.AppUser
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import app.database.UserSessionManager
import com.allator.probuild.app.data.server.responses.TeamUser
import com.allator.probuild.app.data.users.DeviceState
import com.allator.probuild.app.data.users.ServerLoginState
import com.allator.probuild.app.data.users.UserSecret
import com.allator.probuild.app.util.SecretCrypto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
// runWork
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadow.api.Shadow
import android.app.Service
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import android.net.NetworkRequest
import org.robolectric.shadows.ShadowConnectivityManager

/**
 * What the app finds around it on a phone, set up under Robolectric: the backend stand-in and the setting that
 * points the app at it, the device key store, the providers the manifest names (Robolectric creates none by itself), and the services
 * the app binds.
 */
object LocalServices {

    /**
     * [port] 0 takes a free one: tests run in several Robolectric sandboxes, each with its own backend; the
     * serverLocalUrl setting names the one this test's app talks to.
     */
    fun start(app: Application, port: Int = 0) {
        // WorkManager, started below with the providers, runs the app's work as on a phone.
        runWork(app)
        // Firebase keeps its apps in statics, which outlive a test's Application: each test starts its own.
        FirebaseApp.clearInstancesForTest()
        // The device's key store, which Robolectric lacks (SecretCrypto and EncryptedFile keep their keys there).
        DeviceKeyStore.install()
        // Services the app binds (BIND_AUTO_CREATE): MainActivity and the clock-in screen the timesheet's, AuthActivity
        // the presence one, Firebase Sessions its lifecycle service. As on a phone, the first bind creates a service (the
        // app's own after sign-in) and each intent gets the binder that the service gives for it: Robolectric's table of
        // bound intents fills in an entry when a bind looks it up. Firebase Sessions binds from a background thread as
        // the app starts, so its service is created here, on the main thread.
        val services = listOf(TimesheetService::class.java, OnlineService::class.java, SessionLifecycleService::class.java)
        val created = hashMapOf<Class<*>, Service>(SessionLifecycleService::class.java to
            Robolectric.buildService(SessionLifecycleService::class.java).create().get())
        ShadowInstrumentation::class.java.getDeclaredField("serviceConnectionDataForIntent").apply { isAccessible = true }.set(
            Shadow.extract(ShadowInstrumentation.getInstrumentation()), object : HashMap<Any, Any?>() {
                override fun getOrDefault(key: Any, defaultValue: Any?): Any? {
                    val intent = (key as Intent.FilterComparison).intent
                    val type = services.firstOrNull { intent.component == ComponentName(app, it) }
                    if (type != null && !containsKey(key)) {
                        val service = created.getOrPut(type) { Robolectric.buildService(type, intent).create().get() }
                        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
                    }
                    return super.getOrDefault(key, defaultValue)
                }
            })
        // The Maps renderer module, which the map library loads from Play services (a stand-in that draws nothing).
        MapsRendererStandIn.install()
        // the Play Store's billing service, which the billing library binds (a stand-in that answers unpaid).
        shadowOf(app.packageManager).addServiceIfNotPresent(PlayBillingStandIn.COMPONENT)
        shadowOf(app.packageManager).addIntentFilterForService(PlayBillingStandIn.COMPONENT, IntentFilter(PlayBillingStandIn.BIND_INTENT.action))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(PlayBillingStandIn.BIND_INTENT).setComponent(PlayBillingStandIn.COMPONENT),
            PlayBillingStandIn.COMPONENT, PlayBillingStandIn().asBinder())
        val previous = System.getProperty("localbackend.port")
        System.setProperty("localbackend.port", port.toString())
        val url = try {
            LocalBackend.start()
        } finally {
            if (previous == null) System.clearProperty("localbackend.port") else System.setProperty("localbackend.port", previous)
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("serverLocal", true).putString("serverLocalUrl", url)
            .putString("serverSecretPublic", LocalBackend.serverPublicSecret()).putString("serverSecretVersion", "1").commit()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // The phone's GPU, which the host lacks (EGL's classes load the graphics driver natively, and the process
        // exits): the image cropper asks it once for its largest texture and keeps the answer, here a phone GPU's 4096.
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize")
            .apply { isAccessible = true }.setInt(null, 4096)
    }

    /**
     * Runs the main looper (its clock too, so delays and transitions end) while the app's background work
     * answers, until the condition holds; fails after 20 seconds.
     */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        val main = shadowOf(Looper.getMainLooper())
        while (true) {
            // 100 ms of the looper's clock, a task at a time and for at most a second: background work that posts to
            // the looper without pause would keep a whole idle, and so this wait, from ever ending.
            val stepEnd = SystemClock.uptimeMillis() + 100
            val realEnd = System.currentTimeMillis() + 1_000
            while (System.currentTimeMillis() < realEnd && (!main.isIdle || main.nextScheduledTaskTime.toMillis() in 1..stepEnd)) {
                main.runOneTask()
            }
            if (SystemClock.uptimeMillis() < stepEnd) ShadowSystemClock.advanceBy(Duration.ofMillis(stepEnd - SystemClock.uptimeMillis()))
            layOutCompose()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Compose's main dispatcher and its Choreographer are statics: a frame that was pending when an earlier test ended
     * never runs, and while their flags say one is scheduled nothing recomposes. A test whose Compose screens must
     * recompose clears them as it starts.
     */
    fun clearPendingFrame() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (name in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(dispatcher, false)
        Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.setBoolean(dispatcher.choreographer, false)
    }

    /**
     * Robolectric draws no frames, and Compose measures and lays out when its view draws: each shown window's Compose
     * roots get the layout pass that Compose's own test rule gives them, so content shown after the first frame has
     * its semantics (and can be read and clicked).
     */
    fun layOutCompose() {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        fun visit(view: View) {
            if (view is ViewRootForTest && view.hasPendingMeasureOrLayout) view.measureAndLayoutForTest()
            if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
        }
        for (view in views.toList()) if (view is View) visit(view)
    }

    /** The worker Dale Ortiz, added by [owner] through the add-user form's factory as its screen adds one; returns his key. */
    fun addWorker(dependencies: DependencyProvider, owner: AppUser, phone: String): String {
        val add = UserAddFactory(dependencies, owner, null)
        add.observeViewData {}
        var workerKey: String? = null
        add.subscribe(object : Sink() {
            override fun write(param1: String) { workerKey = param1 }
            override fun writeLine(param1: String) {}
            override fun flush() {}
        })
        (add.viewData as UserAddEventSender).apply {
            setFirstName("Dale"); setLastName("Ortiz"); setPhoneNumber(phone); setRoleKey("worker"); observeState()
        }
        until { workerKey != null }
        return workerKey!!
    }

    /**
     * A picture picked as a person picks one, once [screen] shows the image source dialog in [dialogs]: its "select an
     * image" opens the phone's picker, which hands back a new picture; the crop screen of type [crop] that [screen]
     * then starts loads it, its menu item [action] crops and stores it, and its result goes back to [screen].
     */
    fun pickAndCrop(screen: android.app.Activity, dialogs: androidx.fragment.app.FragmentManager, crop: Class<out android.app.Activity>, action: Int) {
        fun options() = dialogs.fragments.filterIsInstance<com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog>().firstOrNull()?.dialog
            ?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(1)
        until { options() != null }
        options()!!.itemView.performClick()
        val picture = java.io.File(screen.cacheDir, "picture.png").apply {
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(1200, 800, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", this)
        }
        until { shadowOf(screen).peekNextStartedActivityForResult() != null }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
            Intent().setData(android.net.Uri.fromFile(picture)))
        until { shadowOf(screen).peekNextStartedActivityForResult()?.intent?.component?.className == crop.name }
        val started = shadowOf(screen).nextStartedActivityForResult
        val cropScreen = Robolectric.buildActivity(crop, started.intent).setup().visible().get()
        until { cropScreen.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(action)?.isEnabled == true }
        shadowOf(cropScreen).clickMenuItem(action)
        until { cropScreen.isFinishing }
        shadowOf(screen).receiveResult(started.intent, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
    }

    /**
     * Play services are present on a phone; Robolectric has none (the check answers SERVICE_INVALID). Every form of the
     * availability check (GoogleApiAvailability's, GooglePlayServicesUtil's, the map library's with its least version)
     * asks GooglePlayServicesUtilLight's, which answers here.
     */
    @Implements(GooglePlayServicesUtilLight::class)
    class PlayServicesPresent {
        companion object {
            @JvmStatic
            @Implementation
            fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
        }
    }

    // Play services' fused location is a device service that Robolectric lacks: the app's calls get the
    // stand-in over Robolectric's LocationManager (a test sets fixes with shadowOf(locationManager).simulateLocation).
    @Implements(LocationServices::class)
    class FusedLocation {
        companion object {
            @JvmStatic
            @Implementation
            fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = FusedLocationStandIn.create(context)
        }
    }

    // the Maps renderer is a Play services module that Robolectric lacks: a map fragment's map is one of the
    // renderer stand-in, which the app's own map code (clusters, markers, overlays) then draws on.
    @Implements(SupportMapFragment::class)
    class MapsRenderer {
        @RealObject
        lateinit var fragment: SupportMapFragment

        @Implementation
        fun getMapAsync(callback: OnMapReadyCallback) {
            val map = MapsRendererStandIn.createMap { fragment.view }
            Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
        }
    }

    // a user of a business signed in through the session manager, with what a server login hands back, and a
    // single read of the stand-in database.
    fun signIn(users: UserSessionManager, team: String, user: String = "user1") {
        val device = DeviceState().apply {
            deviceKey = "device1"; deviceToken = "token1"; globalUserKey = "global1"; phoneNumber = "2025550145"
            deviceSecretPair = SecretCrypto.generateSecretPair()
        }
        val teamUser = TeamUser().apply { teamKey = team; userKey = user; teamName = team }
        val pair = SecretCrypto.generateSecretPair()
        val login = ServerLoginState().apply {
            userSecret = UserSecret(pair.publicSecret, pair.privateSecret, null)
            teamSecret = SecretCrypto.generateAesKey()
            firebaseToken = LocalBackend.customToken("global1")
        }
        users.loginUser(device, teamUser, login)
        until { users.currentUser?.teamKey == team }
    }

    /**
     * A new user creates a business through the sign-in screens (phone, code, business form), against the backend
     * stand-in; returns the intent of the screen that the sign-up starts next (MainActivity).
     */
    fun newBusiness(phone: String, business: String, firstName: String, lastName: String): Intent {
        val activity = Robolectric.buildActivity(NewUserActivity::class.java).setup().get()
        fun <T : Fragment> shown(type: Class<T>): T {
            until { activity.supportFragmentManager.findFragmentById(R.id.frame).let { type.isInstance(it) && it!!.view != null } }
            return type.cast(activity.supportFragmentManager.findFragmentById(R.id.frame))!!
        }
        NestedScrollCardBinding.bind(shown(AuthOptionsFragment::class.java).requireView()).primaryButton.performClick()
        SpinnerFormBinding.bind(shown(PhoneNumberFragment::class.java).requireView()).run {
            primaryInput.setText(phone)
            secondaryButton.performClick()
        }
        ProgressFormBinding2.bind(shown(ProgressVerifyFragment::class.java).requireView()).secondaryButton.performClick()
        TextInputFormBinding.bind(shown(VerifyCodeFragment::class.java).requireView()).run {
            inputEditText.setText("123456")
            cancelButton.performClick()
        }
        FormScreenBinding.bind(shown(BusinessSignUpFragment::class.java).requireView()).run {
            emailInput.setText(business)
            passwordInput.setText(firstName)
            confirmPasswordInput.setText(lastName)
            prebuiltActionButton.performClick()
        }
        until { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    fun read(path: String): DataSnapshot {
        var result: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { result = snapshot }
            override fun onCancelled(error: DatabaseError) {}
        })
        until { result != null }
        return result!!
    }

    // what WorkManager needs to run the app's work as on a phone: the default process named after the package
    // (WorkManager runs work only there, and Robolectric names none; WorkManager keeps what it finds when it first
    // starts in a sandbox) and a validated Wi-Fi network for the work that requires one to be connected (and for the app's
    // connectivity check, which [ReportedNetwork] tells of it).
    fun runWork(app: Application) {
        ShadowApplication.setProcessName(app.packageName)
        app.applicationInfo.processName = app.packageName
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
    }

    /**
     * A phone's system tells a network callback, as it is registered, of the networks that it matches (onAvailable,
     * then onCapabilitiesChanged); Robolectric tells only the callbacks registered when the capabilities are set. Each
     * registration here has the default network's capabilities (those [runWork] sets) set again, and Robolectric calls
     * each matching callback on its handler (onAvailable once a callback). Set for every test in robolectric.properties.
     */
    @Implements(ConnectivityManager::class)
    class ReportedNetwork : ShadowConnectivityManager() {
        @Implementation
        override fun registerNetworkCallback(request: NetworkRequest?, callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
            super.registerNetworkCallback(request, callback, handler)
            reportDefaultNetwork()
        }

        @Implementation
        override fun registerDefaultNetworkCallback(callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
            super.registerDefaultNetworkCallback(callback, handler)
            reportDefaultNetwork()
        }

        private fun reportDefaultNetwork() {
            val network = activeNetwork ?: return
            setNetworkCapabilities(network, getNetworkCapabilities(network) ?: return)
        }
    }
}
