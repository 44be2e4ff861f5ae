/*
 * Shows a bottom sheet with one user's profile: name, phone, role, avatar, a clocked-in duration
 * taken from the latest timesheet location, and actions to chat, call, open the full profile or
 * open the timesheet on a map. onCreate builds database helpers scoped to the logged user and
 * subscribes to the shown user's public record. Each snapshot rebuilds currentUser, redraws the
 * view and reloads the avatar. When the active timesheet key changes, it swaps a listener on that
 * timesheet's newest location entry. Role-map readiness, chat-list readiness, storage transfers
 * and auth callbacks also redraw. Work that needs measured views waits for isLayoutReady.
 */
package app.dialog;

import app.events.TeamSummary;
import app.listeners.ReadyListener;
import app.crypto2.CryptoException;
import app.database.ChatRepository;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.injection.AppSettings;
import app.avatar.cache.AvatarLoader;
import app.avatar.cache.AvatarPlaceholder;
import app.databinding.BuildDetailBinding;
import app.ui.injection.MapController;
import files.ResultCallback;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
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
import com.allator.probuild.app.model.chats.ChatContent;
import com.allator.probuild.app.model.chats.ChatListAdapter;
import com.allator.probuild.app.model.chats.ChatSession;
import com.allator.probuild.app.model.global.RoleMap;
import com.allator.probuild.app.model.users.CreateChatMember;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.ui.AuthActivity;
import com.allator.probuild.app.ui.ChatActivity;
import com.allator.probuild.app.ui.MapActivity;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.BareStorageManager;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listeners registered in onCreate are removed in onDestroy. The auth listener is registered in
 * onViewCreated and released in onDestroyView.
 */
public class UserProfileFragment extends HiltBottomSheetFragment implements View.OnClickListener, AuthActivity.AuthStateListener {

    private static final Logger logger = LoggerFactory.getLogger(UserProfileFragment.class);

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    static final String EXTRA_USER_KEY = "bareteam.extra.userKey";
    static final String EXTRA_HAS_LOGGED_IN = "bareteam.extra.hasLoggedIn";

    private BuildDetailBinding binding;

    /**
     * Written by ProfileFragmentInjector, so these four stay package-visible and must be set
     * before onCreate runs.
     */
    Application application;
    AppSettings dataStore;
    UserSessionManager component;
    BareStorageManager storage;

    private boolean hasLoggedIn;
    private String userKey;

    /**
     * The attached activity, cast in onAttach; it is used to move the map under the sheet.
     */
    private MapController host;
    private DatabasePaths dataProvider;
    private ChatRepository chatFactory;
    private User loggedUser;
    private RoleMap roleRepository;
    private ChatListAdapter chatStore;

    private TeamSummary payrollDefinition;
    private DatabaseReference userRef;
    private UserListItem currentUser;
    /**
     * Key of the timesheet currently observed; each user snapshot is compared against it to decide
     * whether to re-subscribe.
     */
    private String activeTimesheetKey;
    /**
     * Newest decoded location of the active timesheet; null when there is none, when decryption
     * fails or when the timesheet changes.
     */
    private LocationEntry latestLocation;
    private Query timesheetQuery;
    /**
     * True only from the first global layout until onDestroyView; it gates avatar loading and map
     * centering, which need sized views.
     */
    private boolean isLayoutReady;

    /**
     * Account delivered by onUserAccountChanged; it controls the cancel button and is one of the
     * two members in startChat.
     */
    private UserListItem otherUser;

    /**
     * One shared instance, so onDestroy can remove the same object from both roleRepository and
     * chatStore.
     */
    private final ReadyListener refreshCallback = () -> refreshUi();
    private final ValueEventListener userListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // Each snapshot replaces currentUser entirely and hands it the logged user's team
            // encryptor, which later decrypted fields such as the phone rely on.
            currentUser = new UserListItem(dataStore, loggedUser.getTeamDataEncryptor(), userKey,
                JsonUtils.fromSnapshot(dataSnapshot, UserData.class));
            refreshUi();
            loadAvatar();
            String timesheetKey = currentUser.getUserData().getLatestActiveTimesheetKey();
            // TextUtils.equals counts two nulls as equal, so the location listener is rebuilt only
            // on a real change. Example: key A followed by A keeps the listener; A followed by
            // null detaches it, clears the time and subscribes to nothing.
            if (!TextUtils.equals(timesheetKey, activeTimesheetKey)) {
                // The old listener and location are cleared first, so the previous timesheet's
                // time is never shown for the new one.
                detachTimesheetListener();
                latestLocation = null;
                updateTimesheetView();
                activeTimesheetKey = timesheetKey;
                if (activeTimesheetKey != null) {
                    // limitToLast(1) means the listener sees only the newest location entry of
                    // this timesheet.
                    timesheetQuery = dataProvider.location(currentUser.getGlobalUserKey(), activeTimesheetKey)
                        .ref().limitToLast(1);
                    timesheetQuery.addValueEventListener(timesheetListener);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // A failure is only logged; currentUser and the view keep their previous values.
            logger.warn("Failed to load data snapshot for profile.", databaseError.toException());
        }
    };

    private final ValueEventListener timesheetListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            String json = null;
            if (dataSnapshot.exists()) {
                // Under limitToLast(1) the snapshot has at most one child, so the first child is
                // the newest entry; exists() covers an empty timesheet.
                json = dataSnapshot.getChildren().iterator().next().getValue(String.class);
            }
            try {
                if (json != null) {
                    // The stored value is encrypted JSON text: it is decrypted with the team
                    // encryptor first and then parsed into a LocationEntry.
                    String decrypted = loggedUser.getTeamDataEncryptor().decrypt(json);
                    latestLocation = JsonUtils.fromJsonString(decrypted, LocationEntry.class);
                } else {
                    latestLocation = null;
                }
            } catch (CryptoException ex) {
                // A value that will not decrypt is treated like no location, which clears the time
                // display.
                latestLocation = null;
            }
            updateTimesheetView();
            // Before layout this is a no-op; the global layout callback repeats the centering.
            centerMapOnLocation();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private final ResultCallback storageListener = new ResultCallback() {

        @Override
        public void onResult(ActiveFileStatus activeFileStatus) {
            // Only a finished avatar transfer for the shown user triggers a reload, and the avatar
            // is then read from local storage.
            if (activeFileStatus.isAvatar() && activeFileStatus.isReadyToTransfer()) {
                String avatarId = activeFileStatus.getAvatarId();
                if (TextUtils.equals(userKey, avatarId)) {
                    loadAvatar();
                }
            }
        }
    };

    /**
     * Returns null while the role map is not ready, when user data is missing or when the role key
     * is unknown; setText(null) then leaves the status empty.
     */
    private String getRoleName() {
        if (currentUser != null && currentUser.getUserData() != null && roleRepository.isReady()) {
            String roleKey = currentUser.getUserData().getRole();
            Role role = roleRepository.getRoleByKey(roleKey);
            if (role != null) {
                return role.getName();
            }
        }
        return null;
    }

    private void dialPhone() {
        String phoneNumber = currentUser.getStoredPhone();
        // A missing phone still opens the dialer, just with an empty tel: URI.
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        Uri number = Uri.parse("tel:" + phoneNumber);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(dialIntent);
    }

    private void startChat() {
        // Does nothing until the auth listener has supplied otherUser. Otherwise it builds a
        // two-member map keyed by global user key, reuses a chat that chatStore finds for that key
        // set, and asks chatFactory to create one if none is found.
        if (otherUser != null) {
            Map<String, CreateChatMember> members = new HashMap<>();
            members.put(otherUser.getGlobalUserKey(), CreateChatMember.CreateChatMemberCompanion.fromUserProfile(otherUser));
            members.put(currentUser.getGlobalUserKey(), CreateChatMember.CreateChatMemberCompanion.fromUserProfile(currentUser));
            String chatId = chatStore.findChatIdByMembers(members.keySet());
            ChatContent chat;
            if (chatId != null) {
                // Items found by id are cast to ChatSession to read their chat state.
                ChatSession session = (ChatSession) chatStore.getItem(chatId);
                chat = session.getChatState();
            } else {
                chat = chatFactory.createChat(loggedUser, members);
            }
            if (chat != null) {
                openChat(chat.getKey(), chat.getName());
            } else {
                Context context = getContext();
                Toast.makeText(context, R.string.chat_not_loaded_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openProfile() {
        Context context = requireContext();
        Intent intent = NavigationActivity.createUserIntent(context, currentUser.getGlobalUserKey());
        startActivity(intent);
    }

    private void openMap() {
        // Both keys are required, or the click does nothing; payrollDefinition stays null until
        // onTeamDataChanged has run at least once.
        String timesheetDocKey = payrollDefinition != null ? payrollDefinition.getEncryptedInfo().getPayroll().getTimesheetDocumentDefinitionKey() : null;
        String timesheetKey = currentUser.getUserData().getLatestActiveTimesheetKey();
        if (timesheetDocKey != null && timesheetKey != null) {
            Context context = getContext();
            Intent intent = MapActivity.newTimesheetIntent(context, userKey, timesheetDocKey, timesheetKey, false, null, 0.0f);
            startActivity(intent);
        }
    }

    /**
     * Only the key and the logged-in flag are stored; the rest of the user is reloaded from the
     * database in onCreate.
     */
    public static UserProfileFragment newInstance(UserListItem user) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_USER_KEY, user.getGlobalUserKey());
        args.putBoolean(EXTRA_HAS_LOGGED_IN, user.hasLoggedIn());
        fragment.setArguments(args);
        return fragment;
    }

    private void detachTimesheetListener() {
        // Does nothing before the first timesheet subscription exists.
        if (timesheetQuery != null) {
            timesheetQuery.removeEventListener(timesheetListener);
        }
    }

    private void openChat(String chatKey, String chatName) {
        Context context = getContext();
        Intent intent = ChatActivity.createIntent(context, chatKey, chatName);
        startActivity(intent);
    }

    private void loadAvatar() {
        // Skipped before layout; the global layout callback calls this again, and later user
        // snapshots call it afterwards.
        if (isLayoutReady) {
            if (currentUser != null) {
                // Loads from local storage only, with the user's cipher and a placeholder built
                // from the key and first name, cropped to a circle; storageListener reloads it
                // once a matching transfer is ready.
                Glide.with(binding.imageView)
                        .load(dataProvider.avatarResource(currentUser.getGlobalUserKey()))
                        .set(AvatarLoader.ENCRYPTOR_OPTION, currentUser.getCipher())
                        .set(AvatarLoader.LOCAL_ONLY_OPTION, true)
                        .set(AvatarLoader.PLACEHOLDER_OPTION,
                            new AvatarPlaceholder(currentUser.getGlobalUserKey(), currentUser.getFirstName()))
                        .circleCrop()
                        .into(binding.imageView);
            }
        }
    }

    private void updateTimesheetView() {
        try {
            if (latestLocation != null) {
                Date time = DateTimeUtils.parseIso8601(latestLocation.getTime());
                binding.timeText.setTime(time.getTime());
            } else {
                binding.timeText.clearTime();
                binding.timeText.setText(null);
            }
        } catch (ParseException e) {
            binding.timeText.clearTime();
            binding.timeText.setText(null);
        }
    }

    private void centerMapOnLocation() {
        // Center on timesheet location when available and map view is ready
        if (isLayoutReady && latestLocation != null && latestLocation.getLat() != 0 && latestLocation.getLng() != 0) {
            LatLng latLng = new LatLng(latestLocation.getLat(), latestLocation.getLng());
            int deltaY = -(binding.contentLayout.getHeight() / 2);
            host.zoomToLocationWithOffset(latLng, 15.0f, 0, deltaY);
        }
    }

    private void refreshUi() {
        if (currentUser != null) {
            binding.titleText.setText(currentUser.getDisplayName());
            binding.summaryText.setText(getString(R.string.call_phone_number_button, currentUser.getDecryptedPhone()));
            binding.statusText.setText(getRoleName());
            // The red-tinted photo image appears only while chatStore is connected and the user
            // has active timesheets.
            boolean canSeeProfile = chatStore.isConnected() && currentUser.hasActiveTimesheets();
            binding.photoImage.setVisibility(canSeeProfile ? View.VISIBLE : View.GONE);
        }
        // Runs even when currentUser is null, so the cancel button follows otherUser's admin flag
        // from the first auth callback onward.
        binding.cancelButton.setVisibility(otherUser != null && otherUser.isTeamAdmin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUserAccountChanged(UserListItem user) {
        // Stores the account used by startChat and by the cancel button, then redraws.
        this.otherUser = user;
        refreshUi();
    }

    @Override
    public void onPermissionsChanged(UserPermissions up) {
    }

    @Override
    public void onTeamDataChanged(TeamSummary teamData) {
        // Only stored here; it is read when the map button is clicked.
        payrollDefinition = teamData;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement MapController, or this cast fails on attach.
        host = (MapController) context;
    }

    @Override
    public void onClick(View view) {
        // Avoid crashes on clicking views before data load
        if (currentUser != null) {
            switch (view.getId()) {
                case R.id.sendMessageButton:
                    startChat();
                    break;
                case R.id.callPhoneButton:
                    dialPhone();
                    break;
                case R.id.openProfileButton:
                // The profile button and the avatar image lead to the same full profile screen.
                case R.id.imageView:
                    openProfile();
                    break;
                case R.id.saveButton:
                    openMap();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give a null userKey and a false hasLoggedIn.
        userKey = getArguments() != null ? getArguments().getString(EXTRA_USER_KEY) : null;
        hasLoggedIn = getArguments() != null && getArguments().getBoolean(EXTRA_HAS_LOGGED_IN, false);
        // Depends on the injected component; every helper built below is scoped to this logged
        // user.
        loggedUser = component.getCurrentUser();
        dataProvider = DatabasePaths.forDocuments(loggedUser);
        chatFactory = new ChatRepository(application, storage, component, dataProvider);
        roleRepository = new RoleMap(dataProvider);
        roleRepository.addReadyListener(refreshCallback);
        chatStore = new ChatListAdapter(storage, component, loggedUser, dataProvider);
        chatStore.addReadyListener(refreshCallback);
        // userRef is kept so onDestroy can remove userListener from the same reference.
        userRef = dataProvider.publicUser(userKey).ref();
        userRef.addValueEventListener(userListener);
        storage.addListener(storageListener);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The binding set here is what every later UI update writes to.
        binding = BuildDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        roleRepository.removeReadyListener(refreshCallback);
        roleRepository.close();
        chatStore.removeReadyListener(refreshCallback);
        chatStore.close();
        userRef.removeEventListener(userListener);
        storage.removeListener(storageListener);
        binding.timeText.clearTime();
        // The location listener is not added in onCreate but whenever the active timesheet
        // changes, so it is detached here separately.
        detachTimesheetListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so avatar loads and map centering stop until a new view completes layout.
        isLayoutReady = false;
        AuthActivity activity = AuthActivity.requireAuthActivity(getActivity());
        activity.removeStateListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so this setup runs once per view.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                isLayoutReady = true;
                loadAvatar();
                // Covers a location that arrived before the view had a size.
                centerMapOnLocation();
            }
        });
        // timeText shows only a duration, in the clocked-in format.
        binding.timeText.setExcludeOnlineNow(true);
        binding.timeText.setDurationOnly(true);
        binding.timeText.setFormatString(getString(R.string.clocked_in_rounded_title));
        binding.imageView.setOnClickListener(this);
        // dateText appears only for another user who has logged in, and summaryText for any other
        // user; on the logged user's own profile both are hidden.
        binding.dateText.setVisibility(hasLoggedIn && !TextUtils.equals(userKey, loggedUser.getUserKey()) ? View.VISIBLE : View.GONE);
        binding.dateText.setOnClickListener(this);
        binding.summaryText.setVisibility(!TextUtils.equals(userKey, loggedUser.getUserKey()) ? View.VISIBLE : View.GONE);
        binding.summaryText.setOnClickListener(this);
        binding.saveButton.setOnClickListener(this);
        binding.cancelButton.setOnClickListener(this);
        DrawableTintUtils.tintDrawable(getContext(), binding.photoImage.getDrawable(), R.color.colorRed);
        DrawableTintUtils.tintDrawables(getContext(), binding.dateText.getCompoundDrawablesRelative(), R.color.generalMedium);
        DrawableTintUtils.tintDrawables(getContext(), binding.summaryText.getCompoundDrawablesRelative(), R.color.generalMedium);
        // The host must also be an AuthActivity; requireAuthActivity is used again in
        // onDestroyView to unregister.
        AuthActivity activity = AuthActivity.requireAuthActivity(getActivity());
        activity.addStateListener(this);
    }
}
