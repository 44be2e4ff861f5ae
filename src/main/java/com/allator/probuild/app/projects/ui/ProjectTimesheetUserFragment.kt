/*
 * Shows one user's timesheet entries as a list and opens a map screen for an entry when it is
 * tapped. onCreate runs first, reading the navigation arguments and building the adapter.
 * onViewCreated can then attach that adapter to the list. From then on, each UI state emitted by
 * the view model updates the toolbar title, the total caption, the loading footer, the empty-state
 * text and the list rows together.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.RecyclerListBinding
import app.documents.sections.ViewDataAdapter
import app.projects.viewmodel.EmailViewModel
import com.allator.probuild.app.ui.MapActivity
import app.ui2.setupToolbar

class ProjectTimesheetUserFragment : ProjectTimesheetUserBaseFragment() {
    private var binding: RecyclerListBinding? = null
    private lateinit var adapter: ViewDataAdapter
    private val viewModel: EmailViewModel by viewModels()
    private lateinit var args: ProjectTimesheetUserFragmentArgs
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle fails here at creation, so the click handler can rely on args
        // being set when it reads userKey.
        args = ProjectTimesheetUserFragmentArgs.fromBundle(arguments ?: throw IllegalStateException())
        adapter = ViewDataAdapter {
            // Each click passes the user key from the arguments and the tapped item's timesheet
            // key, which is null when that item has no timesheet.
            startActivity(MapActivity.newTimesheetIntent(
                context,
                args.userKey,
                "timesheetGeneric",
                it.timesheet?.timesheetKey,
                false,
                null,
                0f
            ))
        }
    }

    // Reuses the existing binding when the view is created again
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = binding?.root ?: RecyclerListBinding.inflate(
        inflater,
        container,
        false
    ).also {
        // The binding is kept and never cleared here, so a later onCreateView returns the same
        // root view instead of inflating a new one.
        binding = it
    }.root

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding?.headerBinding?.toolbar?.let { setupToolbar(it) }
        binding?.run {
            itemList.layoutManager = LinearLayoutManager(context)
        }
        binding?.itemList?.adapter = adapter


        // Each emission rewrites every view. For example, isLoaded true fades the footer to alpha
        // 0 and false shows it at alpha 1, while isEmpty true shows the subtitle text at alpha 1.
        viewModel.uiState.observe(viewLifecycleOwner) {
            binding?.headerBinding?.toolbar?.title = it.userName
            binding?.captionText?.text = it.totalTime
            binding?.footerBinding?.root
                ?.animate()
                ?.alpha(
                    when (it.isLoaded) {
                        true -> 0f
                        else -> 1f
                    }
                )
            binding?.titleText?.text = it.empty?.subtitle
            binding?.titleText?.animate()?.alpha(
                when (it.isEmpty) {
                    true -> 1f
                    else -> 0f
                }
            )
            adapter.setViewData(it)
        }
    }

}
