/*
 * Binds a TeamMember into a team row with a logo, the team and user names, and indicator views.
 * The logo comes from one of three sources. An entry with a user gets a locally stored, encrypted
 * image. An entry with only a team user gets a server request built from the settings' base URL
 * and the caller's credentials. Any other entry gets a fixed icon. A tap hands the whole holder to
 * the ViewHolderBinder.
 */
package app.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Option;
import com.allator.probuild.R;
import com.allator.probuild.app.util.ApiRequestFactory;

import app.injection.AppSettings;
import app.ui.adapters.ViewHolderBinder;
import app.team.TeamMember;
import app.auth.Credentials;
import app.database2.DatabasePath;
import app.database2.DatabasePaths;
import app.avatar.cache.AvatarLoader;
import app.crypto2.StringEncryptor;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class TeamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static TeamViewHolder create(ViewGroup parent, AppSettings imageLoader, ViewHolderBinder listener) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team, parent, false);
        return new TeamViewHolder(root, imageLoader, listener);
    }

    private final ViewHolderBinder listener;
    /**
     * Only its base URL is used, to build the logo address.
     */
    private final AppSettings imageLoader;
    private final View logoContainer;
    private final ImageView logoView;
    private final TextView nameText;
    private final TextView subtitleText;
    private final TextView badgeText;
    private final ImageView statusIcon;

    private TeamViewHolder(View itemView, AppSettings imageLoader, ViewHolderBinder listener) {
        super(itemView);

        logoContainer = itemView.findViewById(R.id.logoContainer);
        logoView = itemView.findViewById(R.id.logoView);
        nameText = itemView.findViewById(R.id.teamNameText);
        subtitleText = itemView.findViewById(R.id.userNameText);
        badgeText = itemView.findViewById(R.id.badgeText);
        statusIcon = itemView.findViewById(R.id.statusIcon);

        this.imageLoader = imageLoader;
        this.listener = listener;

        itemView.setOnClickListener(this);
    }

    public void bind(TeamMember entry, Credentials credentials) {
        if (entry.getUser() != null) {
            // Loads from the user's documents logo path. The team data encryptor and the
            // local-only flag go in through the option keys defined by AvatarLoader. The business
            // icon covers both loading and failure.
            Glide.with(itemView.getContext())
                    .load(new DatabasePath(DatabasePaths.forDocuments(entry.getUser()).logoResource().getPath()))
                    .set((Option<StringEncryptor>) AvatarLoader.ENCRYPTOR_OPTION, entry.getUser().getTeamDataEncryptor())
                    .set((Option<Boolean>) AvatarLoader.LOCAL_ONLY_OPTION, Boolean.TRUE)
                    .placeholder(R.drawable.ic_business)
                    .error(R.drawable.ic_business)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(logoView);
        }
        else if (entry.getTeamUser() != null) {
            // The team key fills the %s in the logo path appended to the base URL.
            // ApiRequestFactory then builds the request for that URL with the given credentials.
            String logoUrl = imageLoader.getBaseUrl() + String.format("/api/v1/teams/%s/logo", entry.getTeamKey());

            Glide.with(itemView.getContext())
                    .load(ApiRequestFactory.buildRequest(logoUrl, credentials))
                    .placeholder(R.drawable.ic_business)
                    .error(R.drawable.ic_business)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(logoView);
        }
        else {
            // Clearing any pending load and setting the icon directly means a recycled row does not
            // keep an earlier team's logo.
            Glide.with(itemView.getContext()).clear(logoView);
            logoView.setImageResource(R.drawable.ic_business);
        }

        nameText.setText(entry.getTeamName());
        subtitleText.setText(entry.getUserName());
        // The logo container shows only for the current user's entry.
        logoContainer.setVisibility(entry.isCurrentUser() ? View.VISIBLE : View.GONE);
        // The badge and the status icon are opposites: an entry with a user shows the status icon,
        // and one without a user shows the badge.
        badgeText.setVisibility(entry.hasUser() ? View.GONE : View.VISIBLE);
        statusIcon.setVisibility(entry.hasUser() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Passes the holder itself rather than a position, so the receiver reads whatever it needs
        // from it.
        listener.onViewHolderClick(this);
    }
}
