/*
 * Compares two TeamListState snapshots for DiffUtil. Positions run up to getItemCount, which can
 * include one loading row after the members, and any position past the members maps to a null
 * member.
 */
package app.team;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

public class TeamDiffCallback extends DiffUtil.Callback {
    private final TeamListState oldState;
    private final TeamListState newState;

    public TeamDiffCallback(TeamListState oldState, TeamListState newState) {
        this.oldState = oldState;
        this.newState = newState;
    }

    /**
     * A null on either side, such as the loading row, counts as unchanged. Otherwise the team name
     * and the user name must both match.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        TeamMember oldMember = oldItemPosition < oldState.getMemberCount() ? oldState.getMembers().get(oldItemPosition) : null;
        TeamMember newMember = newItemPosition < newState.getMemberCount() ? newState.getMembers().get(newItemPosition) : null;

        return oldMember == null || newMember == null ||
                Objects.equals(oldMember.getTeamName(), newMember.getTeamName())
                        && Objects.equals(oldMember.getUserName(), newMember.getUserName());
    }

    /**
     * Identity uses TeamMember.equals, which compares team key and user key, so two loading rows
     * (both null) match each other.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        TeamMember oldMember = oldItemPosition < oldState.getMemberCount() ? oldState.getMembers().get(oldItemPosition) : null;
        TeamMember newMember = newItemPosition < newState.getMemberCount() ? newState.getMembers().get(newItemPosition) : null;
        return Objects.equals(oldMember, newMember);
    }

    /**
     * A null state gives an empty list.
     */
    @Override
    public int getNewListSize() {
        return newState != null ? newState.getItemCount() : 0;
    }

    @Override
    public int getOldListSize() {
        return oldState != null ? oldState.getItemCount() : 0;
    }
}
