/*
 * Represents one row of the team list, built from a server TeamUser, a local TeamMemberEntry
 * membership, or both. Each getter prefers the TeamUser and falls back to the membership,
 * returning null when neither gives a value. Equality and hashing use only the team key and the
 * user key, which lets TeamViewModel find the local row for a server user and gives DiffUtil its
 * item identity.
 */
package app.team;

import com.allator.probuild.app.data.server.responses.TeamUser;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.NullSafeUtils;

import app.database.UserSessionManager;
import app.events.TeamMemberEntry;

import java.util.Objects;

public class TeamMember {
    /**
     * Supplies the current user for isCurrentUser.
     */
    private final UserSessionManager session;
    private TeamUser teamUser;
    private TeamMemberEntry membership;

    public TeamMember(UserSessionManager session) {
        this.session = session;
    }

    public String getTeamName() {
        if (teamUser != null) {
            return teamUser.getTeamName();
        }
        if (membership != null) {
            return membership.getTeamName();
        }
        return null;
    }

    public String getTeamKey() {
        if (teamUser != null) {
            return teamUser.getTeamKey();
        }
        if (membership != null && membership.getUser() != null) {
            return membership.getUser().getTeamKey();
        }
        return null;
    }

    public TeamUser getTeamUser() {
        return teamUser;
    }

    /**
     * Comes only from the membership, so a member built from a TeamUser alone has no user.
     */
    public User getUser() {
        return membership != null ? membership.getUser() : null;
    }

    public String getUserKey() {
        if (teamUser != null) {
            return teamUser.getUserKey();
        }
        if (membership != null && membership.getUser() != null) {
            return membership.getUser().getUserKey();
        }
        return null;
    }

    /**
     * Keys are read through the getters, so a TeamUser-only member equals a membership-only member
     * with the same keys. Setting either source can change equality and the hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TeamMember that = (TeamMember) o;

        return Objects.equals(getTeamKey(), that.getTeamKey()) &&
                Objects.equals(getUserKey(), that.getUserKey());
    }

    public String getUserName() {
        if (teamUser != null) {
            return teamUser.getUserName();
        }
        if (membership != null) {
            return membership.getDisplayName();
        }
        return null;
    }

    /**
     * Needs a membership user, which it compares with the session's current user.
     */
    public boolean isCurrentUser() {
        return hasUser() && NullSafeUtils.equalsNullable(getUser(), session.getCurrentUser());
    }

    public boolean hasUser() {
        return getUser() != null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTeamKey(), getUserKey());
    }

    /**
     * True when a password is required or is already set up.
     */
    public boolean needsPassword() {
        return teamUser != null && (teamUser.isPasswordRequired() || teamUser.isPasswordSetup());
    }

    /**
     * True only when a password is required but not yet set up.
     */
    public boolean needsPasswordSetup() {
        return teamUser != null && teamUser.isPasswordRequired() && !teamUser.isPasswordSetup();
    }

    public void setMembership(TeamMemberEntry membership) {
        this.membership = membership;
    }

    public void setTeamUser(TeamUser teamUser) {
        this.teamUser = teamUser;
    }
}
