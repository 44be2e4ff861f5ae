/*
 * Lets the user crop an image given as the intent's data URI and saves the crop as a PNG through
 * the injected file store. The crop menu item stays disabled until the image finishes loading.
 * Choosing it encodes the crop, saves it in a coroutine and returns the saved metadata as the
 * activity result. Callers start it with createIntent and read that result with readFileMetadata,
 * which uses the same extra key.
 */
package com.allator.probuild.app.ui

import android.app.Activity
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
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import javax.inject.Inject

@AndroidEntryPoint
class TeamLogoCreateActivity : TeamLogoCreateActivityBase() {

    @Inject
    lateinit var fileStore: FileStore

    private lateinit var binding: CropBinding

    /**
     * Set only by the image-load listener, so without a data URI the crop item never becomes
     * enabled.
     */
    private var cropLoaded = false

    private fun getCroppedPngBytes(): ByteArray? {
        // Asks the cropper for the cropped region at a requested 1024 by 512 size; a null bitmap
        // makes the whole upload fall back to the failure toast.
        val croppedBitmap = binding.cropImage.getCroppedImage(
            reqWidth = 1024,
            reqHeight = 512,
        ) ?: return null

        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument is ignored; the bitmap is recycled once its
        // pixels are encoded into the stream.
        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream)
        croppedBitmap.recycle()
        return stream.toByteArray()
    }

    private fun uploadLogo() {
        val pngBytes = getCroppedPngBytes()
        // launch returns a Job rather than null, so the toast shows only when no cropped bytes
        // were produced; otherwise saving runs in the activity's lifecycle scope.
        if (pngBytes == null || lifecycleScope.launch {
            val content = ImageSource.ByteArrayContent(
                filename = ExportFileType.PNG.buildFileName(),
                format = ExportFileType.PNG,
                data = pngBytes
            )
            fileStore.saveContent(content).let {
                val intent = Intent().apply {
                    putExtra("FILE_METADATA_EXTRA", it)
                }
                // The result is set and the screen finished inside the coroutine, only after the
                // save has returned its metadata.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } == null) {
            Toast.makeText(this, R.string.failure_occurred_toast, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CropBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.includedLayout.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        intent?.data?.let {
            binding.cropImage.setImageUriAsync(it)
        }
        binding.cropImage.guidelines = CropImageView.Guidelines.ON_TOUCH
        binding.cropImage.setOnSetImageUriCompleteListener { _, _, _ ->
            binding.progressBar.setProgressVisible(false)
            cropLoaded = true
            // Re-runs onPrepareOptionsMenu so the crop item picks up the new enabled state.
            invalidateOptionsMenu()
        }
        DrawableTintUtils.tintDrawable(this, binding.includedLayout.toolbar.navigationIcon, R.color.menu_item_icon)
        findToolbar().let {
            DrawableTintUtils.tintDrawable(this, it.overflowIcon, R.color.menu_item_icon)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_crop, menu)
        DrawableTintUtils.tintMenuIcons(this, menu, R.color.menu_item_icon)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.crop -> {
                uploadLogo()
                return true
            }

            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.crop).setEnabled(cropLoaded)
        return true
    }

    companion object {

        fun createIntent(context: Context, contentUri: Uri): Intent {
            return Intent(context, TeamLogoCreateActivity::class.java).apply {
                data = contentUri
            }
        }

        fun readFileMetadata(intent: Intent): FileMetadata? {
            return IntentCompat.getParcelableExtra(intent, "FILE_METADATA_EXTRA", FileMetadata::class.java)
        }
    }
}
