/*
 * Shows one chat's messages in a reversed list, sends text and photo messages, and keeps the
 * user's last-read marker for the chat current. Two Firebase listeners run between onStart and
 * onStop. One reads the stored last-read key from the chat list. The other scans the newest six
 * messages for the last finished one. Both feed updateLastMessage, which writes the newer key to
 * two last-read locations. Sends go through ChatRepository with the team encryptor and are then
 * reported to the hosting activity through ChatFragmentHost, while the message adapter, rebuilt
 * with each view, owns paging and typing state.
 */
package app.fragments;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.R;
import com.allator.probuild.app.common.data.FilePreviewOptions;
import com.allator.probuild.app.common.data.FileReference;
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog;
import app.crypto2.StringEncryptor;
import com.allator.probuild.app.data.chats.Message;
import com.allator.probuild.app.data.chats.PhotoMessage;
import app.database.Analytics;
import app.database.ChatRepository;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.databinding.ProgressListBinding3;
import app.injection.AppSettings;
import app.listeners.ReadyListener;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.ui.StoragePhotoPagerActivity;
import app.ui.adapters.ChatMessageAdapter;
import app.ui.injection.TextChangeListener;
import app.ui.injection.ViewTextInjector;
import com.allator.probuild.app.ui.widget.ImageEditText;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.ViewUtils;
import com.allator.probuild.barestorage.BareStorageManager;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The attaching context must implement ChatFragmentHost, and onCreate must run before any view or
 * listener method because it builds every path and reference those methods use.
 */
public class ChatFragment extends HiltFragmentBaseAlt implements ReadyListener, View.OnClickListener,
        ImageEditText.ContentListener, ViewTextInjector {

    private String chatKey;
    private ChatFragmentHost host;
    /**
     * Key of the newest message among the last six that is not an unfinished photo; null until
     * messagesListener fires, or when the chat is empty.
     */
    private String lastMessageKey;
    private LinearLayoutManager layoutManager;
    private User user;
    /**
     * Last-read key read from chatListLastReadRef; null when nothing is stored there yet.
     */
    private String storedLastReadKey;
    /**
     * Set only after lastReadListener has delivered a value and cleared in onStop, so
     * updateLastMessage never compares against a marker it has not read yet.
     */
    private boolean storedLastReadLoaded;
    private ProgressListBinding3 binding;
    private DatabaseReference chatListLastReadRef;
    private StringEncryptor encryptor;
    private DatabasePaths database;
    private Query messagesQuery;
    private ChatRepository chatManager;
    /**
     * Per-user last-read slot under the chat itself; written together with chatListLastReadRef but
     * not listened to here.
     */
    private DatabaseReference chatLastReadRef;
    /**
     * Returned by the picker registration; invoking it with true starts a photo request, and its
     * Boolean result decides whether the keyboard is hidden.
     */
    private Function1 photoPickerCallback;

    @Inject
    UserSessionManager sessionRepository;

    @Inject
    BareStorageManager storageRepository;

    @Inject
    AppSettings repository;

    @Inject
    Application application;
    private ChatMessageAdapter messageAdapter;

    private static final Logger LOG = LoggerFactory.getLogger(ChatFragment.class);

    /**
     * Each change, including the echo of this fragment's own write, refreshes the stored key; the
     * echo writes nothing because an equal key fails the greater-than test in updateLastMessage.
     */
    private final ValueEventListener lastReadListener = new ValueEventListener() {
        public void onCancelled(DatabaseError databaseError) {
            LOG.error("Failed to get last message for chat.", databaseError.toException());
        }

        public void onDataChange(DataSnapshot dataSnapshot) {
            storedLastReadKey = JsonUtils.fromSnapshot(dataSnapshot, String.class);
            storedLastReadLoaded = true;
            updateLastMessage();
        }
    };

    /**
     * Returns Unit.INSTANCE because the picker registration takes a Kotlin Function1 that returns
     * Unit.
     */
    private Unit onPhotosPicked(List itemKeys) {
        sendPhotos(itemKeys);
        return Unit.INSTANCE;
    }

    private final ValueEventListener messagesListener = new ValueEventListener() {
        public void onCancelled(DatabaseError databaseError) {
            LOG.error("Failed to get last message for chat.", databaseError.toException());
        }

        public void onDataChange(DataSnapshot dataSnapshot) {

            /* Find the key of the last message, skipping photo messages whose generation is still null.
             */
            lastMessageKey = null;
            // A missing or empty chat leaves lastMessageKey null, so updateLastMessage writes
            // nothing.
            if (dataSnapshot.exists()) {
                // Children arrive in query order, so the last qualifying child wins; example: keys
                // k1, k2, k3 where k3 is a photo with null generation gives k2.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Message message = JsonUtils.fromSnapshot(child, Message.class);
                    if (message instanceof PhotoMessage) {
                        if (((PhotoMessage)message).getGeneration() != null)
                            lastMessageKey = child.getKey();
                    } else
                        lastMessageKey = child.getKey();
                }
            }
            updateLastMessage();
        }
    };

    /**
     * The key goes under the same argument name that onCreate reads back.
     */
    public static ChatFragment newInstance(String key) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("bareteam.extra.chatKey", key);
        fragment.setArguments(args);
        return fragment;
    }

    private void onAttachClicked() {
        if ((boolean)photoPickerCallback.invoke(true))
            ViewUtils.hideKeyboard(getView());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context does not implement ChatFragmentHost; the cast
        // reference is used after every send.
        host = (ChatFragmentHost) context;
    }

    @Override
    public void onClick(View view) {
        // The search bar's clear and back buttons act as the send and attach buttons here.
        if (view.getId() == R.id.clearButton)
            sendTextMessage();
        else if (view.getId() == R.id.backButton)
            onAttachClicked();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the user is needed to build the database paths, and chatKey must be read
        // before any reference is built from it.
        user = sessionRepository.getCurrentUser();
        database = DatabasePaths.forDocuments(user);
        chatManager = new ChatRepository(application, storageRepository, sessionRepository, database);
        Bundle args = FragmentUtils.getArgumentsOrEmpty(this);
        chatKey = args.getString("bareteam.extra.chatKey");
        encryptor = user.getTeamDataEncryptor();
        chatLastReadRef = database.chatUserLastReadMessage(chatKey, user.getUserKey()).ref();
        chatListLastReadRef = database.chatListLastRead(user.getUserKey(), chatKey).ref();
        // Only the last six messages are watched, and they are used only to find the newest key;
        // the adapter fills the list on its own.
        messagesQuery = database.messages(chatKey).ref().limitToLast(6);

        // Picked photo keys go through onPhotosPicked to sendPhotos.
        photoPickerCallback = ImageRequestDialog.Companion.registerResultListener(getParentFragmentManager(), this,
                this::onPhotosPicked);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the binding if it was already inflated
        if (binding == null)
            binding = ProgressListBinding3.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter built in the latest onViewCreated.
        messageAdapter.release();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both listeners deliver asynchronously in either order; updateLastMessage waits for
        // storedLastReadLoaded, so the order of these two calls does not matter.
        chatListLastReadRef.addValueEventListener(lastReadListener);
        messagesQuery.addValueEventListener(messagesListener);
        // Added here and removed in onStop, so content callbacks from the input arrive only while
        // started.
        binding.searchBar.searchInput.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        chatListLastReadRef.removeEventListener(lastReadListener);
        messagesQuery.removeEventListener(messagesListener);
        // Forces a fresh read of the stored marker after the next onStart before anything is
        // written again.
        storedLastReadLoaded = false;
        binding.searchBar.searchInput.removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup recycler view
        layoutManager = new LinearLayoutManager(getContext());
        // Reverse layout puts adapter position 0 at the bottom, which is why a send scrolls to
        // position 0.
        layoutManager.setReverseLayout(true);
        // A rebuilt view keeps this fragment instance, so the previous adapter is released before
        // a new one replaces it.
        if (messageAdapter != null)
            messageAdapter.release();
        messageAdapter = new ChatMessageAdapter(repository, storageRepository, user, database, chatKey, encryptor, this);
        // onReady is called through this listener while the message list loads.
        messageAdapter.getChatMessages().addReadyListener(this);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(messageAdapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(-1) is false when the list cannot move further up, which in
                // the reversed layout is the oldest loaded message, so another page is requested
                // while more exist.
                if (!recyclerView.canScrollVertically(-1) && messageAdapter.getChatMessages().hasMorePages())
                    messageAdapter.getChatMessages().loadMore();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only upward scrolling (negative dy) hides the keyboard.
                if (dy < 0)
                    ViewUtils.hideKeyboard(binding.searchBar.searchInput);
            }
        });
        binding.searchBar.searchInput.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change: an emptied field clears this user's typing flag, and any
                // other text sets it.
                if (editable.length() == 0)
                    messageAdapter.getTypingState().clearOwnTyping();
                else
                    messageAdapter.getTypingState().setOwnTyping();
            }
        });
        binding.searchBar.backButton.setOnClickListener(this);
        binding.searchBar.clearButton.setOnClickListener(this);

        // Tint buttons
        DrawableTintUtils.tintDrawable(getContext(), binding.searchBar.backButton.getDrawable(), R.color.secondaryDarkColor);
        DrawableTintUtils.tintDrawable(getContext(), binding.searchBar.clearButton.getDrawable(), R.color.secondaryDarkColor);
        ViewUtils.disableFocus(binding.recyclerView);
    }

    private void sendPhotos(List itemKeys){
        // Without an encryptor, or with a null or empty list, nothing is sent, logged or reported
        // to the host.
        if (encryptor != null && itemKeys != null && !itemKeys.isEmpty()) {
            Analytics.logEvent3("chat_photo_message_send");
            chatManager.sendPhotosAsync(chatKey, encryptor, itemKeys);
            // Called right after the send request, without checking its outcome.
            host.onMessageSent();
        }
    }

    private void sendTextMessage() {
        // Input is trimmed, so whitespace-only text is dropped like null text; example: "  hi " is
        // sent as "hi".
        String message = binding.searchBar.searchInput.getText() != null ? binding.searchBar.searchInput.getText().toString().trim() : null;
        if (encryptor != null && !TextUtils.isEmpty(message)) {
            Analytics.logEvent3("chat_text_message_send");
            // A null return from sendText counts as failure and leaves the typed text in place.
            if (chatManager.sendText(chatKey, encryptor, message) != null) {

                // Clear input and scroll
                binding.searchBar.searchInput.setText(null);
                messageAdapter.getTypingState().clearOwnTyping();
                if (layoutManager.findFirstVisibleItemPosition() != 0)
                    layoutManager.scrollToPosition(0);

                // Record last read message
                updateLastMessage();
                host.onMessageSent();
            } else
                Toast.makeText(getContext(), R.string.chatMessageSendFailed, Toast.LENGTH_LONG).show();
        }
    }

    private void updateLastMessage() {
        // Skipped while detached or finishing, so late listener callbacks write nothing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Keys are compared as strings, so the marker only moves forward; example: stored
            // "-Na" and last "-Nb" give compareTo > 0 and both refs get "-Nb", while an equal or
            // smaller key writes nothing.
            if (lastMessageKey != null && storedLastReadLoaded &&
                    (storedLastReadKey == null || lastMessageKey.compareTo(storedLastReadKey) > 0)) {
                chatLastReadRef.setValue(lastMessageKey);
                chatListLastReadRef.setValue(lastMessageKey);
            }
        }
    }

    @Override
    public void onContentReceived(List itemKeys) {
        sendPhotos(itemKeys);
    }

    @Override
    public void onReady() {

        // Check if ready
        if (messageAdapter.getChatMessages().isReady())
            binding.contentLayout.setProgressVisible(false);
    }

    @Override
    public void onPhotoClicked(View view, String messageKey) {
        // Opens the photo viewer on the message's database path, with an empty extra list.
        String path = database.message(chatKey, messageKey).path();
        startActivity(StoragePhotoPagerActivity.createIntent(requireContext(), Collections.emptyList(), new FileReference.StorageFileReference(path, null),
                new FilePreviewOptions(false, true, false)));
    }

    /**
     * Implemented by the hosting activity; called after each text or photo send that passed its
     * checks.
     */
    public interface ChatFragmentHost {
        void onMessageSent();

    }
}
