/*
 * Shows a list of users grouped into sections, filled from the view model's observed state, and
 * routes a tap on a user in one of two ways. When the navigation args ask for selection, the
 * tapped user is returned to the calling activity as its result. Otherwise the user is opened
 * through an intent. The add button stays hidden until the state supplies a label for it, and it
 * shrinks or expands as the list scrolls.
 */
package com.allator.probuild.app.users.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.util.ViewUtils
import app.ui.adapters.UserListAdapter
import app.databinding.ExtendedFabListBinding
import app.ui2.navigateSafely
import app.ui2.setupToolbar
import javax.inject.Inject
import app.users.UserRecord
import app.scroll.observeScrollState
import app.database.UserSessionManager
import app.user.viewdata.UserListViewData
import app.screens.FlagViewModel

class UserListFragment : ActionScope() {

	@Inject
	lateinit var injector: UserSessionManager

	private lateinit var args: UserListFragmentArgs


	/**
	 * Set only between onCreateView and onDestroyView, so every access uses ?. and becomes a no-op
	 * outside that span.
	 */
	private var binding: ExtendedFabListBinding? = null

	private val getViewModel: FlagViewModel by viewModels()


	private var adapter: UserListAdapter? = null

	/**
	 * The progress indicator is hidden on the first state delivered. The button shows only when
	 * addButtonTitle is non-null.
	 */
	private fun bindViewData(viewData: UserListViewData) {
		binding?.progressLayout?.setProgressVisible(false)
		binding?.includedHeader?.toolbar?.setTitle(viewData.title)
		adapter?.setGroups(viewData.sections)

		if (viewData.addButtonTitle != null) {
			binding?.extendedFab?.text = viewData.addButtonTitle
			binding?.extendedFab?.show()
		} else {
			binding?.extendedFab?.hide()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Missing arguments become an empty Bundle so fromBundle always gets a non-null input.
		// args must be set here because the adapter callback reads isSelecting later.
		val safeArgs = UserListFragmentArgs.fromBundle(arguments ?: Bundle())
		args = safeArgs
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		binding = ExtendedFabListBinding.inflate(inflater, container, false)
		return binding?.rootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding?.includedHeader?.toolbar?.let { setupToolbar(it) }

		adapter = UserListAdapter {  userKey ->
			// When picking a user, hand the choice back to the caller instead of opening it
			if (args.isSelecting) {
				val userRecord = UserRecord(userKey = userKey)
				// The result carries a UserRecord built only from the tapped key. The host
				// activity then finishes.
				requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_USER_RECORD", userRecord))
				requireActivity().finish()
			} else {
				val intent = NavigationActivity.createUserIntent(requireContext(), userKey)
				startActivity(intent)
			}
		}

		binding?.recyclerView?.layoutManager = LinearLayoutManager(activity)
		binding?.recyclerView?.adapter = adapter

		// Shrink the add button while scrolling down, expand it otherwise
		binding?.recyclerView?.apply {
			val scrollState = observeScrollState(viewLifecycleOwner)
			scrollState.observe(viewLifecycleOwner) { scroll ->
				if (scroll.isScrollDirectionDown) {
					binding?.extendedFab?.shrink()
				} else {
					binding?.extendedFab?.extend()
				}
			}
		}

		// Starts hidden, so it appears only after bindViewData receives a non-null addButtonTitle.
		binding?.extendedFab?.hide()

		binding?.extendedFab?.setOnClickListener {
			navigateSafely(UserNoArgDirections.createUser())
		}

		// Tied to viewLifecycleOwner, so updates stop once the view is destroyed.
		getViewModel.state.observe(viewLifecycleOwner) {
			bindViewData(it)
		}

		ViewUtils.disableFocus(binding?.recyclerView)
	}

	override fun onDestroyView() {
		// The adapter is detached from the RecyclerView before both references are cleared.
		binding?.recyclerView?.adapter = null
		adapter = null
		binding = null
		super.onDestroyView()
	}
}
