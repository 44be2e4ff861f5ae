/*
 * Shows a bottom sheet listing users. The user toggles people in the list, then creates a chat,
 * and the sheet returns that chat's key and name to whoever opened it. Taps from UserListAdapter
 * go to the view model's toggleUser. The view model's viewData stream redraws the list and decides
 * whether the OK menu item is enabled, and its error stream shows toasts. Pressing OK asks the
 * view model to create the chat, with sendResult as the callback that posts a fragment result
 * under REQUEST_KEY. Callers must register through setResultListener on the fragment manager that
 * hosts the sheet to receive it.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.allator.probuild.app.R
import app.databinding.ProgressListBinding
import app.database.UserSessionManager
import com.allator.probuild.app.flags.ChatUserListViewModel
import app.ui.adapters.UserListAdapter
import com.allator.probuild.app.util.FragmentUtils
import com.allator.probuild.app.util.ViewUtils
import chat.userlist.ChatUserListViewData

class ContactPickerFragment : BottomSheetInjector() {
    companion object {
        // Keys are built from the companion object's class name
        private val REQUEST_KEY = javaClass.name + ".REQUEST"
        private val RESULT_CHAT_KEY_ARG = javaClass.name + ".RESULT_CHAT_KEY"
        private val RESULT_CHAT_NAME_ARG = javaClass.name + ".RESULT_CHAT_NAME"

        /**
         * Arguments are set to an empty bundle; nothing in this class reads from them.
         */
        fun newInstance(): ContactPickerFragment {
            return ContactPickerFragment().apply {
                arguments = Bundle()
            }
        }

        /**
         * Delivery follows lifecycleOwner, so the callback fires only while the owner is at least
         * started, and the listener is dropped once the owner is destroyed. Registering again for
         * the same key on the same manager replaces the earlier listener.
         */
        fun setResultListener(
            fragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            callback: (String?, String?) -> Unit,
        ) {
            fragmentManager.setFragmentResultListener(REQUEST_KEY, lifecycleOwner) { requestKey, result ->
                dispatchResult(callback, requestKey, result)
            }
        }

        /**
         * Either value reaches the callback as null when the bundle lacks it or when the view
         * model passed null to sendResult.
         */
        private fun dispatchResult(callback: (String?, String?) -> Unit, key: String, bundle: Bundle) {
            val chatKey = bundle.getString(RESULT_CHAT_KEY_ARG)
            val chatName = bundle.getString(RESULT_CHAT_NAME_ARG)
            callback(chatKey, chatName)
        }
    }

    /**
     * Set in onCreateView; every use goes through safe calls, so view updates do nothing while it
     * is null.
     */
    private var binding: ProgressListBinding? = null
    lateinit var navigator: UserSessionManager
    private var adapter: UserListAdapter? = null
    private val viewModel by viewModels<ChatUserListViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is not called and the OK item never appears.
        setHasOptionsMenu(true);
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.ok_menu, menu);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ProgressListBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.okButton -> {
                // sendResult runs only when the view model calls it back. Invalidating the menu
                // straight away makes onPrepareOptionsMenu check isCreateButtonEnabled again.
                viewModel.createChat(this::sendResult)
                requireActivity().invalidateOptionsMenu()

                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.okButton)
        val viewData = viewModel.viewData().value

        // Before the first viewData arrives, value is null and OK stays disabled. It turns enabled
        // only when the latest data reports isCreateButtonEnabled.
        menuItem.setEnabled(viewData != null && viewData.isCreateButtonEnabled)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState).also {
            adapter = UserListAdapter(this::onUserKeyPicked)

            binding?.recyclerView?.layoutManager = LinearLayoutManager(activity)
            binding?.recyclerView?.adapter = adapter

            // Both observers are bound to viewLifecycleOwner, so they stop when the view is
            // destroyed and are added again when it is recreated.
            viewModel.viewData().observe(viewLifecycleOwner, this::onViewDataChanged)
            viewModel.errors().observe(viewLifecycleOwner, this::showError)
        }
    }

    private fun sendResult(chatKey: String?, chatName: String?) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                RESULT_CHAT_KEY_ARG to chatKey,
                RESULT_CHAT_NAME_ARG to chatName,
            ),
        )
    }

    private fun onUserKeyPicked(userKey: String) {
        viewModel.toggleUser(userKey)
    }

    private fun onViewDataChanged(viewData: ChatUserListViewData?) {
        bindViewData(viewData!!)
    }

    private fun showError(error: String?) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    private fun bindViewData(viewData: ChatUserListViewData) {
        val visibleView =
            when {
                // Example: zero sections shows loadingContainer and fades out recyclerView, while
                // three sections do the reverse. The progress indicator is hidden in both cases,
                // and the adapter receives the sections even when the list is empty.
                viewData.sections.size == 0 -> binding?.loadingContainer
                else -> binding?.recyclerView
            }

        val hiddenView =
            when {
                viewData.sections.size == 0 -> binding?.recyclerView
                else -> binding?.loadingContainer
            }

        ViewUtils.crossFade(visibleView, hiddenView)
        binding?.progressLayout?.setProgressVisible(false)
        adapter?.setGroups(viewData.sections)

        // Runs after every data update so the OK item follows the latest viewData.
        FragmentUtils.invalidateOptionsMenu(this)
    }
}
