/*
 * Shows the files of an ElementViewData in a nested, non-scrolling one-column grid inside the
 * card, with two action buttons driven by the signature fields. The holder is both the factory for
 * the nested DocumentListAdapter's FileViewHolders and their selection listener, so a chosen
 * file's path comes back here and goes with the element key to putOption. bind replaces the nested
 * adapter when the element key changes and otherwise reuses it.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.crypto2.StringEncryptor
import app.database2.DatabasePaths
import app.databinding.RecyclerCardBinding
import app.document.args.KeyValueStore
import app.documents.list.DocumentListAdapter
import app.ui.model.ElementViewData

class SignatureViewHolder private constructor(
    private val binding: RecyclerCardBinding,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore,
    private val dataEncryptor: StringEncryptor
) : BaseElementViewHolder(binding.root, pathProvider, elementCallback),
    FileViewHolder.FileSelectedListener,
    DocumentListAdapter.ViewHolderFactory {

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore,
            dataEncryptor: StringEncryptor
        ): SignatureViewHolder {
            val binding = RecyclerCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return SignatureViewHolder(binding, pathProvider, elementCallback, dataEncryptor)
        }
    }

    private var adapter: DocumentListAdapter? = null
    private var viewData: ElementViewData? = null

    init {
        // Scrolling is turned off in both directions so scroll gestures go to the outer list
        // rather than the nested grid.
        binding.listContainer.layoutManager = object : GridLayoutManager(itemView.context, 1) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        binding.leftActionButton.setOnClickListener {
            viewData?.let { elementCallback.removeKey(it.elementKey) }
        }
        binding.rightActionButton.setOnClickListener {
            // Acts on the last file in the list, passing its info path to resetKey; with no files
            // the tap does nothing.
            viewData?.files?.lastOrNull()?.let { elementCallback.resetKey(it.info.path) }
        }
    }

    override fun createViewHolder(parent: ViewGroup): FileViewHolder {
        return FileViewHolder.create(parent, this, dataEncryptor)
    }

    override fun onFileSelected(path: String) {
        viewData?.run {
            elementCallback.putOption(elementKey, path, true, false)
        }
    }

    fun bind(newViewData: ElementViewData) {
        val previousElementKey = viewData?.elementKey
        viewData = newViewData

        // A new adapter is made on the first bind or when the element key changes; for example,
        // rebinding key A with a new file list keeps the adapter and only calls setItems.
        if (adapter == null || previousElementKey != newViewData.elementKey) {
            adapter = DocumentListAdapter(dataEncryptor, this).apply {
                binding.listContainer.adapter = this
            }
        }
        adapter?.setItems(newViewData.files)

        with (binding) {
            leftActionButton.text = newViewData.signature?.changeButtonText
            leftActionButton.visibility = if (newViewData.signature?.changeButtonText == null) View.GONE else View.VISIBLE
            rightActionButton.text = newViewData.signature?.removeButtonText
            rightActionButton.visibility = if (newViewData.signature?.removeButtonText == null) View.GONE else View.VISIBLE
        }
    }

}
