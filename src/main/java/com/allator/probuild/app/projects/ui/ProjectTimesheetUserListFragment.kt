/*
 * Lists the users of a project and navigates to one user's timesheet when a row is tapped. The
 * lifecycle matches the single-user screen: onCreate reads the arguments and builds the adapter
 * before onViewCreated attaches it to the list. Each emitted UI state then sets the total caption,
 * fades the loading footer and replaces the section rows.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.RecyclerListWithHeaderBinding
import app.documents.sections.SectionAdapter
import app.projects.viewmodel.AttachmentViewModel
import app.ui2.navigateSafely
import app.ui2.setupToolbar

class ProjectTimesheetUserListFragment : ProjectTimesheetUserListBaseFragment() {
    private var binding: RecyclerListWithHeaderBinding? = null
    private lateinit var adapter: SectionAdapter
    private val viewModel: AttachmentViewModel by viewModels()
    private lateinit var args: ProjectTimesheetUserListFragmentArgs
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle throws immediately, so the click handler's use of projectKey
        // never sees uninitialised args.
        args = ProjectTimesheetUserListFragmentArgs.fromBundle(arguments ?: throw IllegalStateException())
        adapter = SectionAdapter {
            // The project key comes from this screen's arguments, and the user key comes from the
            // tapped row.
            navigateSafely(ProjectTimesheetUserListDirections.projectTimesheetUserAction(
                args.projectKey,
                it.userKey
            ))
        }
    }

    // Reuses the existing binding when the view is created again
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = binding?.root ?: RecyclerListWithHeaderBinding.inflate(
        inflater,
        container,
        false
    ).also {
        // The binding is retained, so recreating the view reuses the already inflated layout.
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

        viewModel.uiState.observe(viewLifecycleOwner){
            binding?.captionText?.text = it.totalTime
            binding?.footerBinding?.root
                ?.animate()
                ?.alpha(
                    when(it.isLoaded) {
                        true -> 0f
                        else -> 1f
                    }
                )
            adapter.setSectionData(it)
        }
    }
}
