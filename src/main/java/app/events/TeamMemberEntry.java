/*
 * Holds the display data for one session user. On construction it subscribes to two nodes in that
 * user's documents: the team-info node and the user's public-info node. It decrypts the team name,
 * first name and last name with the user's team encryptor and reports each update to the
 * ItemChangeListener under the user's unique key. An entry counts as loaded once both listeners
 * have each delivered a snapshot, even an empty one, and it keeps listening until stopListening is
 * called.
 */
package app.events;

import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.listeners.ItemChangeListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.team.TeamInfo;
import com.allator.probuild.app.data.users.UserDataInfo;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamMemberEntry {
    private static final Logger LOG = LoggerFactory.getLogger(TeamMemberEntry.class);


    private final DatabaseReference teamRef;
    private final DatabaseReference userRef;
    private final User user;
    private final ItemChangeListener notifier;
    private final UserSessionManager userRepository;
    private String firstName;
    private String lastName;
    private String teamName;
    private boolean teamLoaded;
    private boolean userLoaded;

    public TeamMemberEntry(UserSessionManager userRepository, ItemChangeListener notifier, User user) {
        this.userRepository = userRepository;
        this.notifier = notifier;
        this.user = user;
        this.teamRef = DatabasePaths.forDocuments(user).teamInfo().ref();
        // Using teamListener here works because all instance field initializers run before the
        // constructor body, whatever their position in the class.
        this.teamRef.addValueEventListener(teamListener);
        this.userRef = DatabasePaths.forDocuments(user).publicUserInfo(user.getUserKey()).ref();
        this.userRef.addValueEventListener(userListener);
    }

    public void stopListening() {
        // Both listeners must be removed, or the entry keeps receiving updates and calling the
        // notifier after it is released.
        teamRef.removeEventListener(teamListener);
        userRef.removeEventListener(userListener);
    }

    public String getTeamName() {
        return teamName;
    }

    public User getUser() {
        return user;
    }

    /**
     * A space is added only when both parts exist. For example, first "Ana" with last "Ruiz" gives
     * "Ana Ruiz", only last "Ruiz" gives "Ruiz", and neither gives "".
     */
    public String getDisplayName() {
        StringBuilder builder = new StringBuilder();
        if (firstName != null) {
            builder.append(firstName);
        }
        if (lastName != null) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(lastName);
        }
        return builder.toString();
    }

    public boolean isLoaded() {
        return teamLoaded && userLoaded;
    }

    private final ValueEventListener teamListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            TeamInfo team = (TeamInfo) JsonUtils.fromSnapshot(dataSnapshot, TeamInfo.class);
            // A missing team node gives a null team and a null name, but the next line still marks
            // the team as loaded.
            teamName = team != null ?
                    user.getTeamDataEncryptor().tryDecrypt(team.getName()) : null;
            teamLoaded = true;
            notifier.onUpdate(user.getUniqueKey(), "teamInfoChanged");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Cancellation only logs, and teamLoaded keeps its value, so an entry cancelled before
            // its first snapshot never becomes loaded.
            LOG.warn("Failed to load data snapshot for team info: " + user.getUserKey(), databaseError.toException());
        }
    };

    private final ValueEventListener userListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            UserDataInfo team = (UserDataInfo) JsonUtils.fromSnapshot(dataSnapshot, UserDataInfo.class);
            firstName = team != null ?
                    user.getTeamDataEncryptor().tryDecrypt(team.getFirstName()) : null;
            lastName = team != null ?
                    user.getTeamDataEncryptor().tryDecrypt(team.getLastName()) : null;
            // As with team info, an absent user node still counts as loaded, with both names null.
            userLoaded = true;
            notifier.onUpdate(user.getUniqueKey(), "userInfoChanged");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            LOG.warn("Failed to load data snapshot for user public: " + user.getUserKey(), databaseError.toException());
        }
    };
}
