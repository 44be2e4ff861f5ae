/*
 * Bottom sheet showing one team member's name, phone, role, online dot and last-seen time, with
 * actions to open the profile, dial, open a direct chat or view the active timesheet. onCreate
 * reads the member key from the arguments and listens to that member's profile. Each profile
 * update rebuilds memberProfile and refreshes the views; when the member's active timesheet
 * changes, it replaces a query for that timesheet's newest location. Each location update is
 * decrypted, shown as last seen and used to centre the host's map. Avatar loading and map centring
 * wait for viewReady, which is set at the first layout pass, and the host activity must implement
 * ProjectHost.
 */
package com.allator.probuild.app.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import avatars.AvatarOptions;
import avatars.AvatarPlaceholder;

import core.ChatCreator;
import core.SessionManager;

import crypto.DecryptionException;

import database.DataService;

import images.ImageLoader;

import listeners.LoaderListener;

import storage.StorageListener;

import team.TeamEvent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.data.global.Role;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.data.users.UserData;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.model.chats.Chat;
import com.allator.probuild.app.model.chats.ChatCache;
import com.allator.probuild.app.model.chats.ChatEntry;
import com.allator.probuild.app.model.global.PhotoSyncManager;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.TimesheetUser;
import com.allator.probuild.app.model.users.UserKeyCodec;
import com.allator.probuild.app.ui.ChatActivity;
import com.allator.probuild.app.ui.MapActivity;
import com.allator.probuild.app.ui.ActivityComponent;
import com.allator.probuild.app.ui.widget.TimeFormatterTextView;
import com.allator.probuild.app.util.DataMapper;
import com.allator.probuild.app.util.DateUtils;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.barestorage.BareStorage;
import com.allator.probuild.barestorage.BareStorageEvent;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import maps.ProjectHost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberInfoBottomSheetDialog extends BottomSheetDialogFragment implements
  View.OnClickListener, ActivityComponent.MemberListener {

  private static final Logger LOG = LoggerFactory.getLogger(MemberInfoBottomSheetDialog.class);
  @BindView(R.id.content_main) ViewGroup contentLayout;
  @BindView(R.id.avatar) ImageView avatarView;
  @BindView(R.id.account_name_text) TextView memberNameView;
  @BindView(R.id.call_item) TextView callItemView;
  @BindView(R.id.direct_message_item) TextView directMessageItemView;
  @BindView(R.id.role) TextView role;
  @BindView(R.id.last_seen) TimeFormatterTextView lastSeen;
  @BindView(R.id.view_timesheet_button) Button viewTimesheetButton;
  @BindView(R.id.view_profile_button) Button viewProfileButton;
  @BindView(R.id.online_indicator) ImageView onlineIndicatorView;
  /**
   * The signed-in user from the session; its team encryptor decodes the member's profile and
   * location data.
   */
  private User currentUser;
  /**
   * Key of the member shown, taken from the arguments; it also filters avatar storage events.
   */
  private String userKey;
  /**
   * Stays null until the first profile snapshot maps, and click handling and view refreshes check
   * it first.
   */
  private TimesheetUser memberProfile;
  /**
   * Taken from the arguments; the direct message action is offered only when this is true.
   */
  private boolean hasLoggedIn;
  /**
   * Newest decrypted location of the active timesheet, or null when there is none or decryption
   * fails.
   */
  private LocationEntry lastLocation;
  private DataService dataSource;
  private ChatCreator chatCreator;
  /**
   * Resolves role keys to Role objects for getRoleName, and its load events re-render the views.
   */
  private PhotoSyncManager roleCache;
  /**
   * Finds existing chats for startDirectChat and supplies the connection state used by the online
   * indicator.
   */
  private ChatCache chatCache;
  private boolean viewReady;
  private ProjectHost mapHost;
  /**
   * Set by ActivityComponent through onMemberInfoLoaded; it controls the timesheet button and is
   * the other participant of a direct chat.
   */
  private TimesheetUser memberInfo;
  /**
   * Source of the timesheet document definition key; null until onTeamDataLoaded runs.
   */
  private TeamEvent teamData;
  /**
   * The last active timesheet key acted on, kept so the location query is rebuilt only when the
   * key changes.
   */
  private String activeTimesheetKey;
  private DatabaseReference userReference;
  private Query timesheetQuery;
  private final LoaderListener refreshListener = this::refreshMemberViews;
  private final ValueEventListener userListener = new ValueEventListener() {

    @Override
    public void onCancelled(DatabaseError error) {
      LOG.warn("Failed to load data snapshot for profile.", error.toException());
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      UserData userData = DataMapper.fromSnapshot(dataSnapshot, UserData.class);
      // A snapshot that does not map to UserData leaves the previous profile and views unchanged.
      if (userData == null) {
        return;
      }
      memberProfile = new TimesheetUser(currentUser.getTeamDataEncryptor(), userKey, userData);
      refreshMemberViews();

      loadAvatar();

      String latestActiveTimesheetKey = memberProfile.getData().getLatestActiveTimesheetKey();

      // For example, if the key changes from a timesheet key to null, the old query stops,
      // lastLocation and the last-seen text are cleared, and no new query starts.
      if (!TextUtils.equals(latestActiveTimesheetKey, activeTimesheetKey)) {
        // This must run before timesheetQuery is reassigned below; otherwise the old query keeps
        // its listener and no field is left to remove it.
        stopLocationUpdates();
        lastLocation = null;
        updateLastSeen();

        activeTimesheetKey = latestActiveTimesheetKey;

        if (activeTimesheetKey != null) {
          // load the last location update for the currently active timesheet
          timesheetQuery = dataSource.timesheetLocations(memberProfile.getKey(), activeTimesheetKey).getReference()
            .limitToLast(1);
          // Fires at once with the current data and again on each new location; the snapshot holds
          // at most one child.
          timesheetQuery.addValueEventListener(locationListener);
        }
      }
    }
  };
  private final ValueEventListener locationListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      String location = null;

      // limitToLast(1) leaves at most one child, so the first child is the newest entry.
      if (dataSnapshot.exists()) {
        DataSnapshot lastLocation = dataSnapshot.getChildren().iterator().next();
        location = lastLocation.getValue(String.class);
      }

      if (location != null) {
        // The stored value is encrypted JSON, so it is decrypted with the team encryptor before
        // being mapped to a LocationEntry.
        try {
          MemberInfoBottomSheetDialog.this.lastLocation = DataMapper.fromJson(
            currentUser.getTeamDataEncryptor().decrypt(location), LocationEntry.class);
        } catch (DecryptionException e) {
          lastLocation = null;
        }
      } else {
        lastLocation = null;
      }

      updateLastSeen();
      centerMapOnLocation();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
  };
  /**
   * Reloads the avatar when a completed avatar storage event concerns this member.
   */
  private final StorageListener storageListener = new StorageListener() {

    @Override
    public void onStorageEvent(BareStorageEvent event) {
      if (event.isComplete() && event.isAvatar()) {
        String userKey = event.getUserKey();

        if (TextUtils.equals(MemberInfoBottomSheetDialog.this.userKey, userKey)) {
          loadAvatar();
        }
      }
    }
  };

  /**
   * Returns null unless the profile and its data are present, the roles have loaded and the role
   * key is found.
   */
  private String getRoleName() {
    if (memberProfile != null && memberProfile.getData() != null && roleCache.isLoaded()) {
      String roleKey = memberProfile.getData().getRole();

      Role role = (Role) roleCache.get(roleKey);
      if (role != null) {
        return role.getName();
      }
    }

    return null;
  }

  private void viewProfile() {
    startActivity(NavigationActivity.newProfileIntent(requireContext(), memberProfile.getKey()));
  }

  /**
   * ACTION_DIAL opens the dialer without placing the call; a null phone number gives a bare tel:
   * URI.
   */
  private void callMember() {
    String memberPhone = memberProfile.getPhoneNumber();
    String phoneUri = "tel:" + ((memberPhone != null) ? memberPhone : "");
    Uri number = Uri.parse(phoneUri);

    startActivity(new Intent(Intent.ACTION_DIAL, number));
  }

  /**
   * Does nothing until memberInfo is loaded. The participants map links each user key to its
   * encoded form, and if both keys are equal the map holds one entry. An existing chat found for
   * these keys is reused; otherwise one is created, and a null result shows a failure toast.
   */
  private void startDirectChat() {
    if (memberInfo != null) {
      Map users = new HashMap<>();

      users.put(memberInfo.getKey(), UserKeyCodec.ENCODER.encode(memberInfo));
      users.put(memberProfile.getKey(), UserKeyCodec.ENCODER.encode(memberProfile));

      String chatKey = chatCache.findChatKey(users.keySet());
      Chat chat;

      if (chatKey != null) {
        chat = ((ChatEntry) chatCache.get(chatKey)).getChat();
      } else {
        chat = chatCreator.createChat(users);
      }

      if (chat != null) {
        openChat(chat.getKey(), chat.getTitle());
      } else {
        Toast.makeText(getContext(), R.string.chat_create_failed, Toast.LENGTH_LONG)
          .show();
      }
    }
  }

  /**
   * Opens the map view only when both the team's timesheet document definition key and the
   * member's active timesheet key are known; otherwise the click is ignored.
   */
  private void viewTimesheet() {
    String timesheetDocDefKey =
      (teamData != null) ? teamData.getSettings().getPayroll()
        .getTimesheetDocumentDefinitionKey() : null;
    String timesheetKey = memberProfile.getData().getLatestActiveTimesheetKey();

    if (timesheetDocDefKey != null && timesheetKey != null) {
      startActivity(
        MapActivity.newIntent(getContext(), userKey, timesheetDocDefKey, timesheetKey, false, null, 0.0f));
    }
  }

  /**
   * Only the member's key and logged-in flag travel in the arguments, and onCreate reads them back
   * under the same keys. The profile itself is loaded from the database.
   */
  public static MemberInfoBottomSheetDialog newInstance(TimesheetUser info) {
    MemberInfoBottomSheetDialog dialog = new MemberInfoBottomSheetDialog();

    Bundle args = new Bundle();
    args.putString("bareteam.extra.userKey",
      info.getKey());
    args.putBoolean("bareteam.extra.hasLoggedIn",
      info.hasLoggedIn());

    dialog.setArguments(args);

    return dialog;
  }

  private void stopLocationUpdates() {
    if (timesheetQuery != null) {
      timesheetQuery.removeEventListener(locationListener);
    }
  }

  private void openChat(String chatKey, String recipientName) {
    Intent intent = ChatActivity.newIntent(getContext(), chatKey, recipientName);
    startActivity(intent);
  }

  @Override
  public void onMemberInfoLoaded(TimesheetUser memberInfo) {
    this.memberInfo = memberInfo;
    refreshMemberViews();
  }

  @Override
  public void onTeamDataLoaded(TeamEvent teamData) {
    this.teamData = teamData;
  }

  @Override
  public void onPermissionsChanged(UserPermissions permissions) {
  }

  /**
   * Called from the profile listener, the storage listener and the first layout pass; it is
   * skipped until the view is laid out and the profile is known.
   */
  private void loadAvatar() {
    if (viewReady && memberProfile != null) {
      ImageLoader.with(avatarView)
        .load(dataSource.avatarReference(memberProfile.getKey()))
        .set(AvatarOptions.FILE_NAME, memberProfile.getAvatarFileName())
        .set(AvatarOptions.CACHED, true)
        .set(AvatarOptions.PLACEHOLDER,
          new AvatarPlaceholder(memberProfile.getKey(),
            memberProfile.getInitials()))
        .circleCrop()
        .into(avatarView);
    }
  }

  /**
   * A missing location or an unparseable time stops the view's updates and clears its text.
   */
  private void updateLastSeen() {
    try {
      if (lastLocation != null) {
        Date lastUpdate = DateUtils.parseDate(lastLocation.getTime());

        lastSeen.setTime(lastUpdate.getTime());
      } else {
        lastSeen.stopUpdates();
        lastSeen.setText(null);
      }
    } catch (ParseException e) {
      lastSeen.stopUpdates();
      lastSeen.setText(null);
    }
  }

  /**
   * A latitude or longitude of exactly 0 counts as no location. The camera moves to zoom 15 with a
   * vertical offset of minus half the content height; for example, 600 px of content gives -300.
   */
  private void centerMapOnLocation() {
    if (viewReady && lastLocation != null
        && lastLocation.getLat() != 0 && lastLocation.getLng() != 0) {
      LatLng latLng = new LatLng(lastLocation.getLat(), lastLocation.getLng());
      int contentHeight = contentLayout.getHeight();
      int contentOffset = -(contentHeight / 2);

      mapHost.moveCamera(latLng, 15.0f, 0, contentOffset);
    }
  }

  /**
   * Runs on role, chat and member-info updates as well as on profile changes. The profile fields
   * update only once a profile exists, while the timesheet button depends on memberInfo alone.
   */
  private void refreshMemberViews() {
    if (memberProfile != null) {
      memberNameView.setText(memberProfile.getName());
      callItemView.setText(getString(R.string.text_item_call, memberProfile.getFormattedPhone()));
      role.setText(getRoleName());

      onlineIndicatorView.setVisibility(
        chatCache.isConnected() && memberProfile.isOnline() ? View.VISIBLE : View.GONE);
    }

    viewTimesheetButton
      .setVisibility(memberInfo != null && memberInfo.canViewTimesheets() ? View.VISIBLE : View.GONE);
  }

  /**
   * The host activity must implement ProjectHost; otherwise this cast throws ClassCastException.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    mapHost = (ProjectHost) context;
  }

  /**
   * Clicks are ignored until the profile has loaded; the avatar and the profile button both open
   * the profile.
   */
  @Override
  public void onClick(View view) {
    if (memberProfile != null) {
      switch (view.getId()) {
        case R.id.avatar:
        case R.id.view_profile_button:
          viewProfile();
          break;
        case R.id.call_item:
          callMember();
          break;
        case R.id.view_timesheet_button:
          viewTimesheet();
          break;
        case R.id.direct_message_item:
          startDirectChat();
          break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    userKey = (getArguments() != null) ? getArguments()
      .getString("bareteam.extra.userKey") : null;
    hasLoggedIn = getArguments() != null && getArguments()
      .getBoolean("bareteam.extra.hasLoggedIn");

    currentUser = SessionManager.getInstance().getCurrentUser();
    dataSource = DataService.forUser(currentUser);
    chatCreator = new ChatCreator(dataSource);

    roleCache = new PhotoSyncManager(dataSource);
    roleCache.addListener(refreshListener);

    chatCache = new ChatCache(currentUser, dataSource);
    chatCache.addListener(refreshListener);

    // Registered here and removed in onDestroy, so profile updates keep arriving while the view is
    // recreated.
    userReference = dataSource.userProfile(userKey).getReference();
    userReference.addValueEventListener(userListener);

    BareStorage.getInstance().addListener(storageListener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_member_info, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  /**
   * Undoes the registrations made in onCreate and stops the location query and the last-seen
   * updates.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    roleCache.removeListener(refreshListener);
    roleCache.release();

    chatCache.removeListener(refreshListener);
    chatCache.release();

    userReference.removeEventListener(userListener);

    lastSeen.stopUpdates();
    stopLocationUpdates();
  }

  /**
   * Clears viewReady so later profile or location updates skip the avatar and the map, and
   * detaches from ActivityComponent and storage events.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    viewReady = false;
    ActivityComponent.from(getActivity()).removeMemberListener(this);
    BareStorage.getInstance().removeListener(storageListener);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The listener removes itself on its first call, so viewReady is set once, after the layout
    // has sizes; contentLayout's height is then usable for centring.
    view.getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          viewReady = true;

          loadAvatar();
          centerMapOnLocation();
        }
      });

    // Configures last seen to show only a duration inside the text_last_seen format string,
    // excluding the online-now case.
    lastSeen.setExcludeOnlineNow(true);
    lastSeen.setDurationOnly(true);
    lastSeen.setFormatString(getString(R.string.text_last_seen));

    // The avatar opens the profile, like the profile button. Direct message is hidden for the
    // user's own profile and for members who have never logged in; call is hidden only for the
    // user's own profile.
    avatarView.setOnClickListener(this);

    // direct message
    directMessageItemView.setVisibility(
      hasLoggedIn && !TextUtils.equals(userKey, currentUser.getUserKey()) ? View.VISIBLE : View.GONE);
    directMessageItemView.setOnClickListener(this);

    // call button
    callItemView.setVisibility(
      TextUtils.equals(userKey, currentUser.getUserKey()) ? View.GONE : View.VISIBLE);
    callItemView.setOnClickListener(this);

    viewProfileButton.setOnClickListener(this);
    viewTimesheetButton.setOnClickListener(this);

    // color indicator
    DrawableTintHelper.tint(getContext(), onlineIndicatorView.getDrawable(),
      R.color.timesheet_green);
    DrawableTintHelper.tintAll(getContext(), directMessageItemView.getCompoundDrawablesRelative(),
      R.color.color_primary);
    DrawableTintHelper.tintAll(getContext(), callItemView.getCompoundDrawablesRelative(),
      R.color.color_primary);

    // Paired with the removal in onDestroyView; through this registration the component delivers
    // memberInfo and teamData to the listener callbacks.
    ActivityComponent.from(getActivity()).addMemberListener(this);
  }
}
