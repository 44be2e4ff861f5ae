package timezone.sync

import app.lifecycle.ObserverRegistry
import app.platform.PlatformTimeZoneApi
import app.platform.PlatformTimeZoneCallback
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The platform time zone is watched only while the screen's lifecycle is resumed: the registry dispatches
 * onResume after onStart and onPause before onStop, to observers added before and after it starts.
 */
class PlatformTimeZoneSyncTest {
    private val watching = mutableListOf<PlatformTimeZoneCallback>()
    private val api = object : PlatformTimeZoneApi() {
        override fun observePlatformTimeZone(observer: PlatformTimeZoneCallback): () -> Unit {
            watching += observer
            return { watching -= observer }
        }
    }

    @Test
    fun watchesThePlatformZoneWhileResumed() {
        val screen = ObserverRegistry()
        PlatformTimeZoneSync(api, screen)
        assertEquals(0, watching.size)
        screen.setEnabled(true)
        assertEquals(1, watching.size)
        screen.setEnabled(false)
        assertEquals(0, watching.size)

        // Added while the screen is resumed: resumed at once, paused when it leaves.
        val resumed = ObserverRegistry(enabled = true)
        PlatformTimeZoneSync(api, resumed)
        assertEquals(1, watching.size)
        resumed.setEnabled(false)
        assertEquals(0, watching.size)
    }

    @Test
    fun observersHearTheReportedZone() {
        val screen = ObserverRegistry(enabled = true)
        val heard = mutableListOf<String>()
        PlatformTimeZoneSync(api, screen).observe(screen) { heard += it }
        watching.single().onPlatformTimeZoneReceived("Europe/Paris")
        assertEquals(listOf("Europe/Paris"), heard)
    }
}
