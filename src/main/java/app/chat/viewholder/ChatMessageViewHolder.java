package app.chat.viewholder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.allator.probuild.R;
import com.allator.probuild.app.data.chats.Message;
import com.allator.probuild.app.data.chats.PhotoMessage;
import app.database2.DatabasePaths;
import app.avatar.cache.AvatarLoader;
import app.avatar.cache.AvatarPlaceholder;
import com.allator.probuild.app.model.chats.ChatSession;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListSelection;
import com.allator.probuild.app.model.users.ActiveTimesheetWatcher;
import app.ui.adapters.ItemClickListener;
import com.allator.probuild.app.ui.widget.TimeFormatterTextView;
import com.allator.probuild.app.util.DateTimeUtils;
import images.ImageRequestOptions;

import java.util.Date;
import java.util.List;

/**
 * Row for one chat session: up to three avatars, title, last-message preview, time and an unread
 * caption. Every bind call writes or clears each view it touches, so a recycled row keeps nothing
 * from its previous session.
 */
public class ChatMessageViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private final ImageView singleImage;
    private final ImageView firstImage;
    private final ImageView secondImage;
    private final ImageView thirdImage;
    private final ImageView fourthImage;
    private final View overlay;
    private final View shadow;
    private final TextView titleView;
    private final TextView bodyView;
    private final TimeFormatterTextView timeView;
    private final TextView captionView;

    private final int largeImageWidth;
    private final int largeImageHeight;
    private final int smallImageWidth;
    private final int smallImageHeight;

    private final ItemClickListener listener;

    public static ChatMessageViewHolder create(ViewGroup parent,
                                               ItemClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(
                parent.getContext());
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.list_item_session, parent, false);
        return new ChatMessageViewHolder(view, listener);
    }

    private ChatMessageViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        this.listener = listener;

        singleImage = itemView.findViewById(R.id.image_view);
        firstImage = itemView.findViewById(R.id.first_image_view);
        secondImage = itemView.findViewById(R.id.second_image_view);
        thirdImage = itemView.findViewById(R.id.third_image_view);
        fourthImage = itemView.findViewById(R.id.fourth_image_view);
        overlay = itemView.findViewById(R.id.overlay_view);
        shadow = itemView.findViewById(R.id.image_shadow);

        titleView = itemView.findViewById(R.id.session_title);
        bodyView = itemView.findViewById(R.id.body_view);
        timeView = itemView.findViewById(R.id.time_view);
        timeView.setCondensed(true);
        captionView = itemView.findViewById(R.id.caption_view);
        
        // Width and height read the same dimension, so both avatar sizes are square.
        largeImageWidth = itemView.getResources()
                .getDimensionPixelSize(R.dimen.chat_large_avatar);
        largeImageHeight = itemView.getResources()
                .getDimensionPixelSize(R.dimen.chat_large_avatar);
        smallImageWidth = itemView.getResources()
                .getDimensionPixelSize(R.dimen.chat_small_avatar);
        smallImageHeight = itemView.getResources()
                .getDimensionPixelSize(R.dimen.chat_small_avatar);

        itemView.setOnClickListener(this);
    }

    /**
     * Returns null when the session has no last message. Photo messages show a fixed string
     * instead of their preview text. A sender prefix is added for the current user, or for another
     * sender only when the chat has at least three members. In a two-person chat the other side's
     * text is shown bare.
     */
    private String describeLastMessage(UserListSelection memberSelector,
                                       ChatSession chatSession) {
        Message lastMessage = chatSession.getLastMessage();
        if (lastMessage == null) {
            return null;
        }
        String messageText;
        String senderKey = chatSession.getLastMessageSender();

        if (lastMessage instanceof PhotoMessage) {
            messageText = bodyView.getContext().getString(
                    R.string.message_photo);
        } else {
            messageText = chatSession.getLastMessagePreview();
        }

        String senderName = null;
        if (TextUtils.equals(chatSession.getCurrentUser().getUserKey(),
                senderKey)) {
            senderName = bodyView.getContext().getString(
                    R.string.myself);
        } else if (chatSession.getMemberData() != null &&
                chatSession.getMemberData().size() >= 3 &&
                senderKey != null) {
            senderName =
                    ((ActiveTimesheetWatcher) memberSelector.getItem(senderKey))
                            .getSession().getDisplayName();
        }

        // With a sender the text goes through x_message_message (sender, text); without one the
        // plain text is returned.
        return senderName != null ?
                bodyView.getContext().getString(
                        R.string.x_message_message,
                        senderName,
                        messageText) :
                messageText;
    }

    /**
     * Avatar layout by key count. Null hides every slot. Zero or one uses the single large slot.
     * Two use the first and second large slots with the overlay. Three or more use the first slot
     * large and the third and fourth small; keys past index 2 are ignored. The
     * bindFirst/Second/ThirdImage methods below read these visibilities, so this must run first.
     */
    public void bindImages(DatabasePaths databasePaths,
                           UserListSelection memberSelector,
                           ChatSession chatSession) {
        List<String> avatars = chatSession.getAvatarUserKeys();
        if (avatars == null) {
            hideViews(singleImage, firstImage, secondImage, thirdImage,
                    fourthImage, overlay, shadow);
        } else if (avatars.isEmpty() || avatars.size() == 1) {
            hideViews(firstImage, secondImage, thirdImage, fourthImage,
                    overlay, shadow);
            showViews(singleImage);

            // An empty list passes a null key, which loads no resource and leaves only the
            // placeholder.
            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), singleImage,
                    avatars.isEmpty() ? null : avatars.get(0),
                    largeImageWidth, largeImageHeight);
        } else if (avatars.size() == 2) {
            hideViews(singleImage, thirdImage, fourthImage, shadow);
            showViews(firstImage, secondImage, overlay);

            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), firstImage, avatars.get(0),
                    largeImageWidth, largeImageHeight);
            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), secondImage, avatars.get(1),
                    largeImageWidth, largeImageHeight);
        } else {
            // The second slot is hidden here; the second avatar goes into the small third slot.
            hideViews(singleImage, secondImage);
            showViews(firstImage, thirdImage, fourthImage, overlay, shadow);

            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), firstImage, avatars.get(0),
                    largeImageWidth, largeImageHeight);
            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), thirdImage, avatars.get(1),
                    smallImageWidth, smallImageHeight);
            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), fourthImage, avatars.get(2),
                    smallImageWidth, smallImageHeight);
        }
    }

    public void bindTitle(ChatSession chatSession) {
        titleView.setText(chatSession.getChatState().getName());
    }

    public void bindMessage(UserListSelection memberSelector,
                            ChatSession chatSession) {
        String messageCount = chatSession.getMessageCountLabel();
        // Bold marks a non-empty count label. NORMAL is applied too, so a recycled row drops bold
        // left from an earlier session.
        int fontFlag =
                !TextUtils.isEmpty(messageCount) ?
                        Typeface.BOLD :
                        Typeface.NORMAL;

        bodyView.setText(describeLastMessage(memberSelector, chatSession));
        bodyView.setTypeface(Typeface.create(bodyView.getTypeface(), fontFlag));
        titleView.setTypeface(Typeface.create(titleView.getTypeface(), fontFlag));

        Date messageTime = null;
        if (chatSession.getLastMessage() != null) {
            messageTime = DateTimeUtils.parseIso8601OrNull(
                    chatSession.getLastMessage().getCreatedAt());
        }
        // A missing or unparsable timestamp clears both the text and the stored time.
        if (messageTime != null) {
            timeView.setTime(messageTime.getTime());
        } else {
            timeView.setText(null);
            timeView.clearTime();
        }

        captionView.setText(messageCount);
        // The caption is shown exactly when the row is bold, i.e. when the count label is
        // non-empty.
        captionView.setVisibility(fontFlag == Typeface.BOLD ?
                View.VISIBLE :
                View.GONE);
    }

    // reloads the first avatar into the single or first slot, whichever is shown
    public void bindFirstImage(DatabasePaths databasePaths,
                               UserListSelection memberSelector,
                               ChatSession chatSession) {
        List<String> avatars = chatSession.getAvatarUserKeys();
        String firstImageKey = avatars != null && !avatars.isEmpty() ?
                avatars.get(0) :
                null;
        if (singleImage.getVisibility() == View.VISIBLE) {
            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), singleImage, firstImageKey,
                    largeImageWidth, largeImageHeight);
        } else if (firstImage.getVisibility() == View.VISIBLE) {
            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), firstImage, firstImageKey,
                    largeImageWidth, largeImageHeight);
        }
    }

    // reloads the second avatar into the second or third slot, whichever is shown
    public void bindSecondImage(DatabasePaths databasePaths,
                                UserListSelection memberSelector,
                                ChatSession chatSession) {
        List<String> avatars = chatSession.getAvatarUserKeys();
        String secondImageKey = avatars != null && avatars.size() > 1 ?
                avatars.get(1) :
                null;
        if (secondImage.getVisibility() == View.VISIBLE) {
            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), secondImage, secondImageKey,
                    largeImageWidth, largeImageHeight);
        } else if (thirdImage.getVisibility() == View.VISIBLE) {
            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), thirdImage, secondImageKey,
                    smallImageWidth, smallImageHeight);
        }
    }

    // reloads the third avatar when the fourth slot is shown
    public void bindThirdImage(DatabasePaths databasePaths,
                               UserListSelection memberSelector,
                               ChatSession chatSession) {
        List<String> avatars = chatSession.getAvatarUserKeys();
        String thirdImageKey = avatars != null && avatars.size() > 2 ?
                avatars.get(2) :
                null;
        if (fourthImage.getVisibility() == View.VISIBLE) {
            loadImage(databasePaths, memberSelector,
                    chatSession.getCurrentUser(), fourthImage, thirdImageKey,
                    smallImageWidth, smallImageHeight);
        }
    }

    /**
     * Hidden image views also lose their bitmap, so a slot shown again later never flashes a
     * previous avatar. A null array is ignored.
     */
    private void hideViews(View... views) {
        if (views == null) {
            return;
        }

        for (View view : views) {
            view.setVisibility(View.GONE);
            if (view instanceof ImageView) {
                ((ImageView)view).setImageBitmap(null);
            }
        }
    }

    private void showViews(View... views) {
        if (views == null) {
            return;
        }

        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null key loads no resource, and member and userName may be null; the placeholder is still
     * built from both.
     */
    private void loadImage(DatabasePaths databasePaths,
                           UserListSelection memberSelector,
                           User currentUser,
                           ImageView view,
                           String senderKey,
                           int width,
                           int height) {
        ActiveTimesheetWatcher member = ((ActiveTimesheetWatcher) memberSelector.getItem(
                senderKey));
        String userName = member != null ? member.getSession().getDisplayName() : null;

        Glide.with(view)
                .load(senderKey != null ? databasePaths.avatarResource(
                        senderKey) : null)
                .set(AvatarLoader.ENCRYPTOR_OPTION, currentUser.getTeamDataEncryptor())
                .set(AvatarLoader.LOCAL_ONLY_OPTION, true)
                .set(AvatarLoader.PLACEHOLDER_OPTION,
                        new AvatarPlaceholder(senderKey, userName))
                .circleCrop()
                .transition(ImageRequestOptions.defaultTransition())
                .into(view);
    }

    /**
     * getBindingAdapterPosition can be RecyclerView.NO_POSITION while the row is being removed; it
     * is passed on unchanged.
     */
    @Override
    public void onClick(View v) {
        listener.onItemClick(getBindingAdapterPosition());
    }
}
