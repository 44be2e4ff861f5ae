/*
 * Builds the photo pager's intent through its own createIntent, starts the activity under
 * Robolectric, and checks the pager's page count, current page and page fragments. A second case
 * expects the activity to finish during setup when the intent carries no photos. The photo helper
 * writes real PNG files into the app's cache directory, so each page has a decodable image.
 */
package com.allator.probuild.app.ui

import android.graphics.Bitmap
import androidx.viewpager.widget.ViewPager
import app.fragments.PhotoViewerFragment
import com.allator.probuild.app.R
import com.allator.probuild.app.common.data.FilePreviewOptions
import com.allator.probuild.app.common.data.FileReference
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The photo pager, started by the intent its callers build, pages through the photos it is given. */
@RunWith(RobolectricTestRunner::class)
class StoragePhotoPagerActivityTest {

    private fun photo(name: String): FileReference {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // A 4×4 ARGB bitmap is compressed to PNG. PNG is lossless, so the quality of 100 changes
        // nothing.
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileReference.DeviceFileReference(file.path)
    }

    @Test
    fun showsThePagesItWasGivenStartingAtTheSelectedOne() {
        val photos = listOf(photo("a.png"), photo("b.png"), photo("c.png"))
        val intent = StoragePhotoPagerActivity.createIntent(
            RuntimeEnvironment.getApplication(), photos, photos[1], FilePreviewOptions(false, false, false))
        val activity = Robolectric.buildActivity(StoragePhotoPagerActivity::class.java, intent).setup().get()
        // Runs the main looper's queued work so the pager's fragments exist before they are read.
        ShadowLooper.idleMainLooper()

        val pager = activity.findViewById<ViewPager>(R.id.pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        val pages = activity.supportFragmentManager.fragments.filterIsInstance<PhotoViewerFragment>()
        // ViewPager's default offscreen limit keeps one page on each side. With current item 1 of
        // three, pages 0, 1 and 2 are all created, so all three references must appear among the
        // fragments.
        assertTrue(pages.map { it.fileReference }.containsAll(photos.subList(0, 3)))
        assertTrue(pages.all { it.view != null })
    }

    @Test
    fun finishesWhenGivenNoPhotos() {
        val intent = StoragePhotoPagerActivity.createIntent(
            RuntimeEnvironment.getApplication(), emptyList(), FileReference.DeviceFileReference("/none.png"),
            FilePreviewOptions(false, false, false)).apply { removeExtra("EXTRA_FILE_SELECTED") }
        val activity = Robolectric.buildActivity(StoragePhotoPagerActivity::class.java, intent).setup().get()
        // isFinishing is read right after setup, with no looper idling, so the activity must
        // decide to finish during its own setup.
        assertTrue(activity.isFinishing)
    }
}
