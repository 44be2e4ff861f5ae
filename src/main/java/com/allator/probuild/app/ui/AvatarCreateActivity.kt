/*
 * Lets the user crop the image at the intent's URI to a square, then saves the crop as a PNG and
 * returns its metadata to the calling activity. onCreate loads the URI into the crop view
 * asynchronously, and when loading completes it sets a flag and invalidates the menu so that
 * onPrepareOptionsMenu enables the upload action. Choosing that action runs uploadAvatar, which
 * renders the crop to bytes, saves them through fileStore in a coroutine, sets RESULT_OK with the
 * metadata under "FILE_METADATA_EXTRA" and finishes. extractFileMetadata reads that extra back
 * from the result intent.
 */
package com.allator.probuild.app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import com.canhub.cropper.CropImageView
import com.allator.probuild.app.R
import com.allator.probuild.app.common.data.FileMetadata
import com.allator.probuild.app.util.DrawableTintUtils
import dagger.hilt.android.AndroidEntryPoint
import app.databinding.CropBinding
import app.devicestorage.ExportFileType
import app.devicestorage.FileStore
import app.devicestorage.ImageSource
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * An activity for creating and uploading an avatar image.
 */
@AndroidEntryPoint
class AvatarCreateActivity : AvatarCreateActivityBase() {

    @Inject
    lateinit var fileStore: FileStore

    private lateinit var binding: CropBinding

    /**
     * Stays false until the image URI finishes loading, and decides whether the upload menu item
     * is enabled.
     */
    private var hasCroppedImage = false

    companion object AvatarIntentFactory {

        /**
         * Creates an intent whose action is to create a profile image.
         */
        fun createIntent(context: Context, contentUri: Uri): Intent =
            Intent(context, AvatarCreateActivity::class.java).apply {
                // The URI is carried as the intent's data, which onCreate reads to load the image.
                data = contentUri
            }

        /**
         * Reads the same key that uploadAvatar writes, so the caller can recover the saved file's
         * metadata from the result; returns null when the extra is absent.
         */
        fun extractFileMetadata(intent: Intent): FileMetadata? =
            IntentCompat.getParcelableExtra(intent, "FILE_METADATA_EXTRA", FileMetadata::class.java)
    }

    private fun cropToBytes(): ByteArray? {
        // Asks for a 1024 by 1024 crop and returns null when the view yields no bitmap, a case
        // uploadAvatar reports with a toast.
        val bitmap = binding.cropImage.getCroppedImage(1024, 1024) ?: return null
        return with (ByteArrayOutputStream()) {
            // PNG is lossless, so the quality argument of 0 does not lower the image quality.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, this)
            bitmap.recycle()
            toByteArray()
        }
    }

    /**
     * Saves an image file and sets a result [Intent] which can be consumed by the previous activity.
     */
    private fun uploadAvatar() {
        val content = cropToBytes() ?: run {
            Toast.makeText(this, 2131951935, Toast.LENGTH_LONG).show()
            return
        }
        // The save runs in the activity's lifecycle scope, and the result is set and the activity
        // finished only after the save returns.
        lifecycleScope.launch {
            val metadata = fileStore.saveContent(
                ImageSource.ByteArrayContent(
                    data = content,
                    format = ExportFileType.PNG,
                    filename = ExportFileType.PNG.buildFileName()
                )
            )
            val results = Intent().apply {
                putExtra("FILE_METADATA_EXTRA", metadata)
            }
            setResult(RESULT_OK, results)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CropBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.includedLayout.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intent?.data?.let { uri ->
            binding.cropImage.setImageUriAsync(uri)
        }
        binding.cropImage.guidelines = CropImageView.Guidelines.ON_TOUCH
        // The upload action stays disabled until this listener runs at the end of the asynchronous
        // load.
        binding.cropImage.setOnSetImageUriCompleteListener { _, _, _ ->
            binding.progressBar.setProgressVisible(false)
            hasCroppedImage = true
            invalidateOptionsMenu()
        }
        // Keeps the crop frame square, which matches the 1024 by 1024 output.
        binding.cropImage.setAspectRatio(1, 1)
        DrawableTintUtils.tintDrawable(this, binding.includedLayout.toolbar.navigationIcon, R.color.white)
        DrawableTintUtils.tintDrawable(this, findToolbar().overflowIcon, R.color.white)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_upload_image, menu)
        DrawableTintUtils.tintMenuIcons(this, menu, R.color.white)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_upload -> {
                uploadAvatar()
                return true
            }
        }

        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Re-evaluated after invalidateOptionsMenu is called in the load listener, so the item
        // turns on once the image has loaded.
        menu.findItem(R.id.action_upload).isEnabled = hasCroppedImage
        return true
    }
}
