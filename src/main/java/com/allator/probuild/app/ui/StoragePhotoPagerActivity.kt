/*
 * Shows a swipeable pager of photos passed in the launching intent, starting on a chosen file and
 * keeping the focused page across recreation. The file list, the starting file and the preview
 * options are read lazily from extras that createIntent writes under the same keys. The menu acts
 * on whichever page is current. Delete hands that file back to the caller through the activity
 * result and closes, and share sends its content URI to a chooser. Which items show depends on the
 * preview options and, for share, on every file being a storage file.
 */
package com.allator.probuild.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.ui.adapters.PhotoPagerAdapter
import androidx.core.content.IntentCompat
import com.allator.probuild.app.R
import com.allator.probuild.app.common.data.FilePreviewOptions
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.app.util.DrawableTintUtils
import com.allator.probuild.barestorage.BareFileProvider
import dagger.hilt.android.AndroidEntryPoint
import app.database.UserSessionManager
import app.databinding.HackyPagerBinding
import logging.Logger2
import java.io.FileNotFoundException
import javax.inject.Inject

@AndroidEntryPoint
class StoragePhotoPagerActivity : StoragePhotoPagerActivityBase() {
    /**
     * Falls back to a one-item list of the selected file when the list extra is missing or empty,
     * and to an empty list when neither is present, so the activity can still start and then close
     * itself in onCreate.
     */
    private val files by lazy {
        IntentCompat.getParcelableArrayListExtra(intent, "EXTRA_FILES", FileReference::class.java)
            ?.takeIf { it.isNotEmpty() } ?: initialFile?.let { arrayListOf(it) } ?: arrayListOf()
    }
    private val initialFile by lazy {
        IntentCompat.getParcelableExtra(intent, "EXTRA_FILE_SELECTED", FileReference::class.java)
    }
    private val previewOptions by lazy {
        // A missing options extra falls back to an instance built with all three flags false.
        IntentCompat.getParcelableExtra(intent, "EXTRA_PREVIEW_OPTIONS", FilePreviewOptions::class.java)
            ?: FilePreviewOptions(false, false, false)
    }
    @Inject lateinit var fileStore: UserSessionManager
    private lateinit var binding: HackyPagerBinding
    private lateinit var pagerAdapter: PhotoPagerAdapter

    private fun getCurrentFile(): FileReference? {
        // Returns null when the pager index is outside the list, which both menu actions treat as
        // nothing to do.
        return files.getOrNull(binding.pager.currentItem)
    }

    private fun returnSelectedFile(): Boolean {
        val file = getCurrentFile() ?: return false
        val intent = Intent().apply {
            putExtra("EXTRA_FILE_SELECTED", file)
        }
        // Result code 2 tells the caller to delete the returned file
        setResult(2, intent)
        finish()
        return true
    }

    private fun shareCurrentFile(): Boolean {
        // Only storage files have a path that can be turned into a content URI; any other kind
        // makes the action report false.
        val file  = getCurrentFile() as? FileReference.StorageFileReference ?: return false
        val uri = BareFileProvider.buildContentUri(file.storagePath)
        Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)
            type = "image/*"
            // When no app can receive the share the chooser is skipped, yet the method still
            // reports the item as handled.
            if (resolveActivity(packageManager) != null) {
                startActivity(Intent.createChooser(this, resources.getText(R.string.send_to)))
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        binding = HackyPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.includedLayout.toolbar)
        enableActionBarUp()

        pagerAdapter = PhotoPagerAdapter(supportFragmentManager, files)
        binding.pager.adapter = pagerAdapter
        if (savedInstanceState == null) {
            // On first launch the pager starts on the selected file. With files A, B, C and B
            // selected the index is 1, while a selected file not in the list gives -1 and falls
            // back to 0.
            val index  = initialFile?.let(files::indexOf)?.takeIf { it >= 0 } ?: 0
            binding.pager.currentItem = index
        } else {
            binding.pager.currentItem = savedInstanceState.getInt("STATE_FOCUSED_ITEM", 0)
        }
        if (previewOptions.lightBackground) {
            binding.coordinator.setBackgroundResource(R.color.photo_pager_background)
        }
        // The empty case is checked after the pager is set up, so the activity reports the problem
        // and closes instead of showing a blank pager.
        if (files.isEmpty()) {
            Logger2.report(FileNotFoundException("Trying to open StoragePhotoPagerActivity with no files"))
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_photo, menu)
        DrawableTintUtils.tintMenuIcons(this, menu, R.color.menu_item_icon)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when(menuItem.itemId) {
            R.id.delete ->  returnSelectedFile()
            R.id.action_share -> shareCurrentFile()
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.delete).isVisible = previewOptions.allowDelete
        menu.findItem(R.id.action_share).isVisible = previewOptions.allowShare
            && files.all { it is FileReference.StorageFileReference }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("STATE_FOCUSED_ITEM", binding.pager.currentItem)
    }

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context,
            files: List<FileReference>,
            fileToViewOnLaunch: FileReference,
            previewOptions: FilePreviewOptions,
        ): Intent {
            return Intent(context, StoragePhotoPagerActivity::class.java).apply {
                putParcelableArrayListExtra("EXTRA_FILES", ArrayList(files))
                putExtra("EXTRA_FILE_SELECTED", fileToViewOnLaunch)
                putExtra("EXTRA_PREVIEW_OPTIONS", previewOptions)
            }
        }
    }

}
