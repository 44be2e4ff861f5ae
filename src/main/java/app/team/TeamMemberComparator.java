/*
 * Orders team members: those with a local user first, then server-only members, then members with
 * neither source.
 */
package app.team;

import app.database.UserSessionManager;

import java.util.Comparator;
import java.util.List;

public class TeamMemberComparator implements Comparator<TeamMember> {
    private final List teamOrder;
    private final List userOrder;

    public TeamMemberComparator(UserSessionManager session, List userOrder) {
        teamOrder = session.getUsers();
        this.userOrder = userOrder;
    }

    @Override
    public int compare(TeamMember o1, TeamMember o2) {
        return compareMembers(o1, o2);
    }

    /**
     * Two local users sort by descending index in the session's user list, and two server users
     * sort by ascending index in userOrder. A missing object has index -1. For example, local
     * users at indexes 2 and absent give -1 - 2 = -3, so the absent one goes last.
     */
    public int compareMembers(TeamMember o1, TeamMember o2) {
        if (o1.hasUser() && o2.hasUser()) {
            return teamOrder.indexOf(o2.getUser()) - teamOrder.indexOf(o1.getUser());
        }
        if (o1.hasUser()) {
            return -1;
        }
        if (o2.hasUser()) {
            return 1;
        }

        if (o1.getTeamUser() == null && o2.getTeamUser() == null) {
            return 0;
        }
        if (o1.getTeamUser() == null) {
            return 1;
        }
        if (o2.getTeamUser() == null) {
            return -1;
        }
        return userOrder.indexOf(o1.getTeamUser()) - userOrder.indexOf(o2.getTeamUser());
    }
}
