/*
 * Lets the user draw a signature on a pad and hands the resulting file back to the previous
 * screen. Each finished stroke and each tap on the clear button pass the pad's bitmap to the view
 * model. The view model's bitmap stream redraws or clears the pad, and its state stream fades the
 * pad in once loaded. When the state is marked done, the fragment publishes the signature file
 * through a result channel on the parent fragment manager and then navigates up. Toolbar
 * navigation and back presses share one handler: with a stored signature they open the discard
 * dialog, otherwise the screen closes without a result.
 */
package com.allator.probuild.app.documents.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.github.gcacace.signaturepad.views.SignaturePad
import com.allator.probuild.app.R
import com.allator.probuild.app.common.data.FileMetadata
import app.databinding.SignatureFormBinding
import app.document2.SignatureViewData
import app.documents.viewmodel.ImagePreviewViewModel
import app.lifecycle2.BooleanResultChannel
import app.lifecycle2.ParcelableResultChannel
import app.ui2.fadeIn
import app.ui2.navigateSafely
import app.ui2.observeNotNull
import app.ui2.setupToolbar
import com.allator.probuild.app.util.ViewUtils

class SignatureFragment : Hilt_SignatureFragment() {
    private var binding: SignatureFormBinding? = null
    private val viewModel: ImagePreviewViewModel by viewModels()

    /**
     * A null file still navigates up but publishes nothing, so the caller receives no result.
     */
    private fun finishWithFile(signatureFile: FileMetadata?) {
        if (signatureFile != null) {
            // The result is keyed by this class on the parent fragment manager, so a listener has
            // to use the same key and manager to receive it.
            val channel = ParcelableResultChannel(SignatureFragment::class)
            channel.publish(parentFragmentManager, signatureFile)
        }
        findNavController().navigateUp()
    }

    private fun onSaveRequested() {
        ViewUtils.hideKeyboard(binding?.root)
        val viewData = viewModel.state.value
        // With a stored signature file the user goes to the discard dialog instead of leaving, and
        // the dialog's answer comes back through onDiscardConfirmed.
        if (viewData?.signatureFile != null) {
            navigateSafely(SignatureFragmentDirections.createNavigationAction())
        } else {
            finishWithFile(null)
        }
    }

    private fun onDiscardConfirmed(discard: Boolean) {
        // A false answer leaves the view model state untouched.
        if (discard) viewModel.deleteStateSignature(true)
    }

    private fun handleNavigationClick(view: View) {
        onSaveRequested()
    }

    private fun onSignatureCaptured(bitmap: Bitmap) {
        viewModel.saveBitmap(bitmap, false)
    }

    private fun onSaveButtonClick(view: View) {
        // Nothing is saved when the pad returns no bitmap.
        binding?.signaturePad?.signatureBitmap?.let {
            viewModel.saveBitmap(it, true)
        }
    }

    private fun showSignatureBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            binding?.signaturePad?.setSignatureBitmap(bitmap)
        } else {
            binding?.signaturePad?.clear()
        }
    }

    private fun onViewDataChanged(viewData: SignatureViewData) {
        if (viewData.isDone) {
            finishWithFile(viewData.signatureFile)
        }

        if (viewData.isLoaded) {
            binding?.signaturePad?.fadeIn()
        }
    }

    private fun onBackPressed() {
        onSaveRequested()
    }

    private fun setupSignaturePad(pad: SignaturePad, callback: (Bitmap) -> Unit) {
        pad.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Checked on finger lift, so every completed stroke hands a bitmap to the
                // callback, while an empty pad sends nothing.
                if (!pad.isEmpty) {
                    val bitmap = pad.transparentSignatureBitmap
                    callback(bitmap)
                }
            }
            // Returning false leaves the event unconsumed, so the pad itself still receives it and
            // draws the stroke.
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, so the dialog's answer is observed for the fragment's lifetime
        // rather than only while its view exists.
        BooleanResultChannel(SignatureDiscardDialog::class).observe(parentFragmentManager, this) { onDiscardConfirmed(it as Boolean) }
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.add_signature, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return SignatureFormBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.clearItem -> {
                viewModel.deleteStateSignature(false)
                // Returning true marks the clear item as handled, and any other item falls through
                // to the default handling.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.headerBinding?.toolbar?.run {
            this@SignatureFragment.setupToolbar(this)
            setNavigationOnClickListener(::handleNavigationClick)
        }
        binding?.signaturePad?.run {
            setupSignaturePad(this, ::onSignatureCaptured)
        }
        binding?.clearButton?.setOnClickListener(::onSaveButtonClick)

        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // registered again if the view is recreated.
        viewModel.bitmap.observe(viewLifecycleOwner, ::showSignatureBitmap)
        viewModel.state.observeNotNull(viewLifecycleOwner, ::onViewDataChanged)
        // Because it is added enabled, back presses are handled here while the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true) { onBackPressed() }
    }
}
