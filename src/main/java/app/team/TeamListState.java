/*
 * Holds one published snapshot of the team list: the merged members, the raw server result, the
 * last load error and the load flags. TeamViewModel fills a fresh instance on each change, and
 * TeamDiffCallback reads two of them.
 */
package app.team;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamListState {
    /**
     * Starts empty, but setMembers may store null, so readers use getMemberCount, which counts
     * null as zero.
     */
    private List<TeamMember> members = new ArrayList<>();

    private boolean loading;
    private boolean loaded;
    private Exception error;
    private List resultList;

    /**
     * Linear search that returns the first member whose team key matches. A null key or a null
     * list gives null.
     */
    public TeamMember findByTeamKey(String teamKey) {
        if (members != null && teamKey != null) {
            for (TeamMember member : members) {
                if (TextUtils.equals(member.getTeamKey(), teamKey)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Adds one row for the initial loading indicator. For example, 3 members during a first load
     * give 4.
     */
    public int getItemCount() {
        return getMemberCount() + (isInitialLoading() ? 1 : 0);
    }

    public int getMemberCount() {
        return members != null ? members.size() : 0;
    }

    public List<TeamMember> getMembers() {
        return members;
    }

    public Exception getError() {
        return error;
    }

    public List getResultList() {
        return resultList;
    }

    /**
     * True only while a load runs and neither a result nor an error has arrived, so the extra row
     * goes away once either is set.
     */
    public boolean isInitialLoading() {
        return loading && resultList == null && error == null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setMembers(List<TeamMember> members) {
        this.members = members;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setResultList(List resultList) {
        this.resultList = resultList;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
