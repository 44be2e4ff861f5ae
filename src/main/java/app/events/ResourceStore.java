/*
 * Pages through the team's resources at the teamResources() location of the given DatabasePaths,
 * reading each entry as a Resource.
 */
package app.events;

import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;

import com.allator.probuild.app.data.Resource;

public class ResourceStore extends FirebasePagingArray {
    public ResourceStore(DatabasePaths database) {
        super(database.teamResources().ref(), Resource.class);
    }
}
