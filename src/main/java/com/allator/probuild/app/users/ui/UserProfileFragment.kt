/*
 * Shows one team member's profile, selected by args.userKey, and routes taps on its fields, avatar
 * and action grid to dialogs, activities and TeamManager updates. Database listeners attached in
 * onCreate outlive the view and are removed only in onDestroy. View-bound state (binding,
 * viewReady, adapter) follows onCreateView and onDestroyView instead. Each profile snapshot
 * rebuilds userProfile, refreshes the rows and hands the profile to the action adapter. When the
 * active timesheet key changes, it also swaps the query that keeps selectedLocation current. Admin
 * and self checks use the profile AuthActivity passes to onUserProfileUpdated, and they decide
 * which rows and controls are enabled.
 */
package com.allator.probuild.app.users.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.allator.probuild.R
import com.allator.probuild.app.GlideApp
import com.allator.probuild.app.backend.AppComponent
import com.allator.probuild.app.backend.ChatFactory
import com.allator.probuild.app.backend.chats.ChatCache
import com.allator.probuild.app.backend.chats.ChatEntry
import com.allator.probuild.app.backend.crypto.DecryptionException
import com.allator.probuild.app.backend.glide.AvatarSignature
import com.allator.probuild.app.backend.glide.GlideOptions
import com.allator.probuild.app.backend.paths.PathProvider
import com.allator.probuild.app.backend.payroll.PayrollPeriod
import com.allator.probuild.app.backend.payroll.PayrollPeriodList
import com.allator.probuild.app.backend.roles.RoleList
import com.allator.probuild.app.backend.teams.TeamManager
import com.allator.probuild.app.backend.teams.TeamProfile
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog
import com.allator.probuild.app.data.global.Role
import com.allator.probuild.app.data.timesheets.LocationEntry
import com.allator.probuild.app.data.users.UserData
import com.allator.probuild.app.data.users.UserPermissions
import com.allator.probuild.app.databinding.ProfileFieldBinding
import com.allator.probuild.app.databinding.ProfileFragmentBinding
import com.allator.probuild.app.model.users.UserKeyEntry
import com.allator.probuild.app.toolbar.ToolbarSetup
import com.allator.probuild.app.ui.AuthActivity
import com.allator.probuild.app.ui.AvatarCreateActivity
import com.allator.probuild.app.ui.ChatActivity
import com.allator.probuild.app.ui.MapActivity
import com.allator.probuild.app.ui.TimesheetListActivity
import com.allator.probuild.app.ui.adapters.UserActionsAdapter
import com.allator.probuild.app.ui.dialogs.ConfirmationDialog
import com.allator.probuild.app.ui.dialogs.DeleteUserConfirmationDialog
import com.allator.probuild.app.ui.dialogs.PermissionsDialog
import com.allator.probuild.app.ui.dialogs.RoleSelectionDialog
import com.allator.probuild.app.ui.dialogs.TextEditDialog
import com.allator.probuild.app.util.DialogLauncher
import com.allator.probuild.app.util.DrawableTinter
import com.allator.probuild.app.util.SnapshotParser
import com.allator.probuild.app.util.ViewUtils
import com.allator.probuild.barestorage.ActiveFileStatus
import com.allator.probuild.barestorage.FileStatusRegistry
import o.a.a

/**
 * Acts as the target of every dialog it opens, so results come back through the listener overrides
 * below rather than as return values.
 */
class UserProfileFragment : BaseFragment(), View.OnClickListener, AuthActivity.PostEditHost, TextEditDialog.TextEditListener,
    PermissionsDialog.PermissionsListener, ConfirmationDialog.ConfirmationListener, UserActionsAdapter.UserActionsListener,
    RoleSelectionDialog.RoleSelectionListener, DeleteUserConfirmationDialog.DeleteConfirmationListener {

    private lateinit var pathProvider: PathProvider
    /**
     * Null outside the span between onCreateView and onDestroyView, which is why every view access
     * goes through binding?.
     */
    private var binding: ProfileFragmentBinding? = null
    /**
     * Becomes true once and stays true; getRoleName returns null until then.
     */
    private var rolesLoaded: Boolean = false
    /**
     * Set only after the first global layout of the current view and cleared in onDestroyView;
     * loadAvatar does nothing while it is false.
     */
    private var viewReady: Boolean = false
    /**
     * Latest decrypted position for the active timesheet, or null when there is no timesheet, no
     * data, or decryption failed.
     */
    private var selectedLocation: LocationEntry? = null
    /**
     * Null until the first profile snapshot arrives; rebuilt on every later snapshot.
     */
    private var userProfile: UserKeyEntry? = null
    /**
     * Timesheet key the location query is currently attached to, compared on each profile snapshot
     * to decide whether to subscribe again.
     */
    private var activeTimesheetKey: String? = null

    /**
     * Kept so stopLocationListener can detach from the exact query it attached to.
     */
    private var locationQuery: Query? = null
    private val locationListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            var location: String? = null
            // The query is limited to the last child, so the iterator's first child is the newest
            // stored location string.
            if (dataSnapshot.exists()) {
                location = dataSnapshot.children.iterator().next().getValue(String::class.java)
            }

            // Cleared first so a missing snapshot or a DecryptionException leaves no stale
            // location behind.
            selectedLocation = null
            if (location != null) {
                try {
                    val encryptor = users.user.teamDataEncryptor
                    val decrypted = encryptor.decrypt(location)
                    // The stored value is encrypted JSON: it is decrypted with the team encryptor
                    // and only then parsed into a LocationEntry.
                    selectedLocation = SnapshotParser.fromJson(decrypted, LocationEntry::class.java)
                } catch (e: DecryptionException) {
                    //no-op
                }

            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            a.h(databaseError.toException(), "Failed to load data snapshot for location.")
        }
    }

    private lateinit var args: UserProfileArgs
    /**
     * Must be assigned before onCreate runs, since onCreate reads users.user; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var users: AppComponent
    private lateinit var teamManager: TeamManager
    private lateinit var chatManager: ChatFactory
    private lateinit var chatList: ChatCache
    private lateinit var roleList: RoleList


    private var adapter: UserActionsAdapter? = null
    private lateinit var memberRef: DatabaseReference
    private lateinit var payrollPeriodList: PayrollPeriodList
    /**
     * Called with false from openImagePicker; a true result leads to the keyboard being hidden
     * there.
     */
    private lateinit var imageRequestDialogLauncher: (requestAll: Boolean) -> Boolean

    /**
     * Runs on each role list notification. rolesLoaded flips the first time roleList.c0() returns
     * true, and the rows are refreshed either way so the role name appears once it can be
     * resolved.
     */
    private val rolesListener = {
        if (!rolesLoaded && roleList.c0()) {
            rolesLoaded = true
        }

        updateFields()
    }

    private val profileListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // True when a profile already existed, meaning this is not the first snapshot; used
            // below so this listener loads the avatar only on the first snapshot.
            val avatarLoaded = userProfile != null
            userProfile = UserKeyEntry(
                    users.user.teamDataEncryptor,
                    args.userKey,
                    SnapshotParser.parse(dataSnapshot, UserData::class.java))

            updateFields()
            val timesheetKey = userProfile!!.activeTimesheetKey
            // TextUtils.equals treats two nulls as equal, so nothing is subscribed again while the
            // user has no timesheet. A change from key A to null only detaches the old query and
            // clears the location.
            if (!TextUtils.equals(timesheetKey, activeTimesheetKey)) {
                stopLocationListener()

                selectedLocation = null
                activeTimesheetKey = timesheetKey
                if (activeTimesheetKey != null) {
                    // Reads only the last entry under the timesheet's locations, so each update
                    // delivers just the newest point.
                    locationQuery = pathProvider
                            .locations(userProfile!!.userKey, activeTimesheetKey!!).ref
                            .limitToLast(1)
                    locationQuery?.addValueEventListener(locationListener)
                }
            }

            if (!avatarLoaded) {
                loadAvatar()
            }

            // The adapter receives every rebuilt profile instance, not only the first.
            adapter?.setUserProfile(userProfile)
        }

        override fun onCancelled(databaseError: DatabaseError) {
            a.h(databaseError.toException(), "Failed to load data snapshot for profile.")
        }
    }


    /**
     * Reloads the avatar only for a finished, successful file operation belonging to this
     * profile's user; unfinished statuses and other users' files are ignored.
     */
    private val fileStatusListener = { activeFileStatus: ActiveFileStatus ->
        if (activeFileStatus.isComplete && activeFileStatus.isSuccessful && args.userKey == activeFileStatus.userKey) {
            loadAvatar()
        }
    }

    /**
     * Order matters here: args and pathProvider must exist before the helpers and references built
     * from them. Listeners attached here stay active until onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to an empty Bundle rather than null.
        args = UserProfileArgs.fromBundle(arguments ?: Bundle())
        pathProvider = PathProvider.getDefault(users.user)
        teamManager = TeamManager(pathProvider)
        chatManager = ChatFactory(pathProvider)
        chatList = ChatCache(users.user, pathProvider)
        roleList = RoleList(pathProvider)
        roleList.d0(rolesListener)
        payrollPeriodList = PayrollPeriodList(pathProvider)
        memberRef = pathProvider.usersPublic(args.userKey).ref
        memberRef.addValueEventListener(profileListener)
        // Only the first returned URI opens the avatar editor; an empty result does nothing.
        imageRequestDialogLauncher = ImageRequestDialog.createLauncher(parentFragmentManager, this) { contentUris ->
            if (!contentUris.isEmpty()) {
                openAvatarCreator(contentUris[0])
            }
        }

        FileStatusRegistry.getInstance().addListener(fileStatusListener)
    }

    private fun openAvatarCreator(selectedContent: Uri) {
        startActivity(AvatarCreateActivity.newIntent(context, selectedContent))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ProfileFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Detaches everything attached in onCreate, plus any location query the profile listener
     * started.
     */
    override fun onDestroy() {
        super.onDestroy()
        chatList.e()
        roleList.e0(rolesListener)
        roleList.e()
        payrollPeriodList.e()
        memberRef.removeEventListener(profileListener)
        FileStatusRegistry.getInstance().removeListener(fileStatusListener)
        stopLocationListener()
    }

    /**
     * Afterwards loadAvatar returns early, and binding-based updates from listeners that are still
     * running become no-ops until a new view is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewReady = false
        // Unregistered together with the view because onUserProfileUpdated writes into binding.
        AuthActivity.from(activity).removeProfileListener(this)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Waits for the first layout pass before loading the avatar; the listener removes itself,
        // so it fires once per view.
        view.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        viewReady = true
                        loadAvatar()
                    }
                })

        // A new adapter is made for each view; profile, admin and permission updates reach it
        // through the setters called elsewhere.
        adapter = UserActionsAdapter(users.user, this)
        binding?.toolbarBinding?.toolbar?.let {
            ToolbarSetup.setup(this, it)
        }

        binding?.userActions?.let {
            val columns = resources.getInteger(R.integer.profile_user_action_column_count)
            it.layoutManager = GridLayoutManager(context, columns)
        }

        binding?.userActions?.adapter = adapter
        binding?.avatarLayout?.setOnClickListener(this)
        binding?.addPhoto?.setOnClickListener(this)
        binding?.firstName?.root?.setOnClickListener(this)
        binding?.lastName?.root?.setOnClickListener(this)
        binding?.phone?.root?.setOnClickListener(this)
        binding?.role?.root?.setOnClickListener(this)
        binding?.deleteUser?.setOnClickListener(this)
        ViewUtils.styleDivider(binding?.divider)

        DrawableTinter.tint(context, binding?.editIndicator?.drawable, R.color.timesheet_green)
        DrawableTinter.tint(context, binding?.addPhoto?.drawable, R.color.white)
        DrawableTinter.tintAll(context, binding?.deleteUser?.compoundDrawablesRelative, R.color.timesheet_red)
        // onUserProfileUpdated writes into the views configured above; this registration is undone
        // in onDestroyView.
        AuthActivity.from(activity).addProfileListener(this)
        loadAvatar()
    }

    /**
     * Closes the hosting activity right after asking TeamManager to remove the user.
     */
    private fun removeUserFromTeam() {
        teamManager.removeUser(args.userKey)
        requireActivity().finish()
    }

    /**
     * The row's view id travels with the dialog and comes back in onTextSaved, which is how the
     * result is matched to first or last name. A row without an id opens nothing.
     */
    private fun openTextEditDialog(textBinding: ProfileFieldBinding?) {
        if (textBinding != null && textBinding.root != null) {
            val profileFieldId = textBinding.root?.id ?: return
            val title = textBinding.itemTitle.text.toString()
            val value = textBinding.itemValue.text.toString()
            val dialog = TextEditDialog.newInstance(profileFieldId, title, value, 2)
            dialog.setTargetFragment(this, 0)
            dialog.show(this.parentFragmentManager, TextEditDialog::class.java.name)
        }
    }

    private fun setRowEnabled(binding: ProfileFieldBinding?, enabled: Boolean) {
        binding?.icon?.visibility = if (enabled) View.VISIBLE else View.GONE
        binding?.root?.isEnabled = enabled
    }

    /**
     * Returns null when there is no profile or user data, when roles are not yet loaded, or when
     * the stored role key has no entry in roleList.
     */
    private fun getRoleName(): String? {
        if (userProfile != null && userProfile?.userData != null && rolesLoaded) {
            val role: Role? = roleList.getValue(userProfile!!.userData!!.role)
            if (role != null) {
                return role.name
            }
        }

        return null
    }


    /**
     * Only the first-name and last-name ids are handled; any other id is ignored.
     */
    override fun onTextSaved(id: Int, text: String) {
        if (id == R.id.first_name) {
            teamManager.updateFirstName(args.userKey, text)
        } else if (id == R.id.last_name) {
            teamManager.updateLastName(args.userKey, text)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.delete_user -> confirmDeleteUser()
            R.id.phone -> dialPhone()
            R.id.first_name -> openTextEditDialog(binding?.firstName)
            R.id.last_name -> openTextEditDialog(binding?.lastName)
            R.id.add_photo, R.id.avatar_layout -> openImagePicker()
            // The role dialog opens only when viewing one's own profile and that profile is admin;
            // every other case shows the permissions dialog instead.
            R.id.role -> {
                if (users.user.userKey == args.userKey && userProfile != null && userProfile!!.isAdmin) {
                    openRoleDialog()
                } else {
                    openPermissionsDialog()
                }
            }
        }
    }

    override fun onPermissionsDialogRequested() {
        openPermissionsDialog()
    }

    override fun onPermissionsChanged(permissions: UserPermissions) {
        adapter?.setPermissions(permissions)
    }

    override fun onRoleSelected(roleKey: String, role: Role) {
        teamManager.updateRole(args.userKey, roleKey)
    }

    /**
     * Deleting oneself needs a second, dedicated confirmation; deleting another member removes
     * them right away.
     */
    override fun onDeleteConfirmed(titleId: Int, messageId: Int) {
        val isSelf = users.user.userKey == args.userKey
        if (isSelf) {
            DialogLauncher.show(this, DeleteUserConfirmationDialog.newInstance())
        } else {
            removeUserFromTeam()
        }
    }

    override fun onDeleteUserConfirmed() {
        removeUserFromTeam()
    }

    /**
     * Cases are checked in order. A known location opens the map at that point, and one's own
     * profile opens the map without a point. A clocked-in member opens the map without a point
     * plus a not-available notice. Otherwise only a not-clocked-in notice appears, and nothing
     * happens while the profile is still null.
     */
    private fun openLocation() {
        if (selectedLocation != null) {
            val latLng = LatLng(selectedLocation!!.lat, selectedLocation!!.lng)
            startActivity(MapActivity.newIntent(context, args.userKey, latLng))
        } else if (args.userKey == users.user.userKey) {
            startActivity(MapActivity.newIntent(context, args.userKey, null))
        } else if (userProfile != null && userProfile!!.isClockedIn) {
            startActivity(MapActivity.newIntent(context, args.userKey, null))
            Toast.makeText(context, R.string.location_not_available, Toast.LENGTH_LONG).show()
        } else if (userProfile != null) {
            Toast.makeText(context, R.string.location_not_clocked_in, Toast.LENGTH_LONG).show()
        }
    }

    private fun openChat() {
        if (userProfile != null) {
            val authActivity = AuthActivity.from(activity)
            val currentUserProfile = authActivity.currentUserProfile
            // Proceeds only when the signed-in profile is known and chatList.c0() returns true;
            // otherwise the tap does nothing.
            if (currentUserProfile != null && chatList.c0()) {
                // both chat members, keyed by user key
                val profiles = HashMap<String, UserKeyEntry>()
                profiles[currentUserProfile.userKey] = currentUserProfile
                // When viewing one's own profile both keys are equal, so the map holds a single
                // entry.
                profiles[userProfile!!.userKey] = userProfile!!

                // find a cached chat room if possible
                val chatKey = chatList.findChatKey(profiles.keys)
                // A cached chat for these member keys is reused; otherwise ChatFactory is asked
                // for a new one, and a null result shows the failure notice below.
                var chatValue: ChatEntry? = if (chatKey != null) {
                    chatList.getValue(chatKey).chatValue
                } else {
                    chatManager.createChat(profiles)
                }

                if (chatValue != null) {
                    val chatName = chatValue.chatName
                    val userChat = chatValue.userChat
                    startActivity(ChatActivity.newIntent(
                            context,
                            chatValue.chatKey,
                            chatName,
                            userChat.secret))
                } else {
                    Toast.makeText(context, R.string.chat_create_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun resendInvite() {
        if (userProfile != null) {
            teamManager.resendInvite(userProfile!!.userKey, userProfile!!.email)
            Toast.makeText(
                    context,
                    R.string.resend_invite_done,
                    Toast.LENGTH_LONG).show()
        }
    }

    private fun openTimesheets() {
        // Uses the entry at index 0 only when k() is above zero; otherwise the tap opens nothing.
        val payrollPeriod = if (payrollPeriodList.k() > 0) payrollPeriodList.q(0) as PayrollPeriod? else null
        if (payrollPeriod != null) {
            startActivity(
                    TimesheetListActivity.newIntent(
                            context, args.userKey, payrollPeriod.start, payrollPeriod.end))
        }
    }

    private fun stopLocationListener() {
        locationQuery?.removeEventListener(locationListener)
    }

    /**
     * Picks self or other wording for the dialog; the answer returns through onDeleteConfirmed.
     */
    private fun confirmDeleteUser() {
        val isSelf = users.user.userKey == args.userKey
        DialogLauncher.show(this,
                ConfirmationDialog.newInstance(
                        if (isSelf) R.string.dialog_delete_user_self_title else R.string.dialog_delete_user_other_title,
                        if (isSelf) R.string.dialog_delete_user_self_message else R.string.dialog_delete_user_other_message))
    }

    private fun dialPhone() {
        if (userProfile != null) {
            val phoneNumber = userProfile?.phoneNumber
            // A missing number yields "tel:" with an empty number rather than an error.
            val uri = Uri.parse("tel:${phoneNumber ?: ""}")
            val intent = Intent(Intent.ACTION_DIAL, uri)
            // Checks for a handling app first, so devices without a dialer get a short notice
            // instead of an ActivityNotFoundException from startActivity.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                requireContext().startActivity(intent)
            } else {
                Toast.makeText(
                        context,
                        R.string.client_phone_app_launch_failed,
                        Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openPermissionsDialog() {
        DialogLauncher.show(this, PermissionsDialog.newInstance())
    }

    private fun openRoleDialog() {
        DialogLauncher.show(this, RoleSelectionDialog.newInstance())
    }

    private fun openImagePicker() {
        if (imageRequestDialogLauncher(false)) {
            ViewUtils.hideKeyboard(view)
        }
    }

    /**
     * Needs a laid-out view, a loaded profile and a live binding. When any of these is missing it
     * returns, and a later caller loads the avatar instead: the layout callback, the first
     * snapshot, or a finished file operation.
     */
    private fun loadAvatar() {
        if (!viewReady) {
            return
        }

        userProfile ?: return
        val avatarView = binding?.avatar ?: return
        GlideApp.with(avatarView)
                .load(pathProvider.userAvatar(args.userKey))
                .set(GlideOptions.ENCRYPTOR, users.user.teamDataEncryptor)
                .set(GlideOptions.ENCRYPTED, true)
                .set(GlideOptions.AVATAR, AvatarSignature(userProfile!!.userKey, userProfile!!.firstName))
                .I0()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(avatarView)
    }

    /**
     * Called by the role, profile and signed-in-profile listeners. Does nothing before the first
     * profile snapshot, and hides the progress indicator once data is shown.
     */
    private fun updateFields() {
        if (userProfile != null) {
            val editable = roleList.p0() && userProfile!!.isClockedIn
            bindFieldRow(binding?.phone, getString(R.string.profile_phone_number_title), userProfile!!.phoneNumber, R.drawable.ic_open_in_new)
            bindFieldRow(binding?.firstName, getString(R.string.profile_first_name_title), userProfile!!.firstName, R.drawable.ic_mode_edit)
            bindFieldRow(binding?.lastName, getString(R.string.profile_last_name_title), userProfile!!.lastName, R.drawable.ic_mode_edit)
            // The value stays empty until getRoleName can resolve the role.
            bindFieldRow(binding?.role, getString(R.string.profile_role_title), getRoleName(), R.drawable.ic_mode_edit)
            binding?.editIndicator?.visibility = if (editable) View.VISIBLE else View.GONE
            binding?.progress?.setProgressVisible(false)
        }
    }

    /**
     * An iconResource of -1 clears the image by setting resource 0; every row's icon is then
     * tinted the same grey.
     */
    private fun bindFieldRow(binding: ProfileFieldBinding?, title: String, value: String?, iconResource: Int) {
        binding?.itemTitle?.text = title
        binding?.itemValue?.text = value
        binding?.icon?.setImageResource(if (iconResource == -1) 0 else iconResource)
        DrawableTinter.tint(context, binding?.icon?.drawable, R.color.gray_light_medium)
    }

    /**
     * The parameter, delivered by AuthActivity, shadows the field userProfile. Its isAdmin grants
     * editing, and isSelf compares the signed-in key with the viewed key. A non-admin viewing
     * another member gets a disabled avatar, hidden photo and delete controls, and disabled name
     * and role rows.
     */
    override fun onUserProfileUpdated(userProfile: UserKeyEntry) {
        val isAdmin = userProfile.isAdmin
        val isSelf = users.user.userKey == args.userKey
        binding?.avatarLayout?.isEnabled = isSelf || isAdmin
        binding?.addPhoto?.visibility = if (isSelf || isAdmin) View.VISIBLE else View.GONE
        binding?.deleteUserLayout?.visibility = if (isSelf || isAdmin) View.VISIBLE else View.GONE
        setRowEnabled(binding?.firstName, isSelf || isAdmin)
        setRowEnabled(binding?.lastName, isSelf || isAdmin)
        // Unlike the name rows, the role row needs admin rights even on one's own profile.
        setRowEnabled(binding?.role, isAdmin)
        updateFields()
        adapter?.setAdmin(isAdmin)
    }

    override fun onTeamProfileUpdated(teamProfile: TeamProfile) {
        //no-op
    }

    /**
     * Actions are identified by their label's string resource id; an unknown id is ignored.
     */
    override fun onUserActionSelected(actionTextId: Int) {
        when (actionTextId) {
            R.string.user_action_call -> dialPhone()
            R.string.user_action_message -> openChat()
            R.string.user_action_location -> openLocation()
            R.string.user_action_resend_invite -> resendInvite()
            R.string.user_action_timesheets -> openTimesheets()
        }
    }
}
