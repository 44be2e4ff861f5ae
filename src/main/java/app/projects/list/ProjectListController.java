/*
 * Keeps a live, sorted list of projects whose "status" child equals the given status, one
 * ProjectItem per key. New keys get a fresh item and existing keys reuse theirs. In both cases the
 * raw map is converted to a Project and set on the item. An item is kept only when the base rules
 * accept it and it reports itself active, and the list is ordered by modification. Each item
 * reports its changes back through onUpdate, and released items are detached.
 */
package app.projects.list;

import app.listeners.FirebasePagingArray;
import app.listeners.ItemChangeListener;
import app.listeners.KeyedSnapshot;

import app.database2.DatabasePaths;

import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.JsonUtils;

import java.util.Map;

public class ProjectListController extends FirebasePagingArray<ProjectItem> implements ItemChangeListener {
    private final DatabasePaths database;
    private final User user;
    /**
     * Starts false. Each new item takes the current value, and setAllEnabled pushes changes to
     * existing ones.
     */
    private boolean enabled;

    public ProjectListController(User user, DatabasePaths dataSource, String status) {
        super(dataSource.projects().ref().orderByChild("status").equalTo(status), true, ProjectItem.class);
        this.user = user;
        this.database = dataSource;
    }

    @Override
    protected ProjectItem mergeValue(String key, Object value, Object dataValue) {
        return this.bindProject(key, (ProjectItem) value, dataValue);
    }

    @Override
    protected boolean acceptItem(int index, String key, Object value) {
        return this.acceptItemFor(index, key, (ProjectItem) value);
    }

    @Override
    protected ProjectItem createValue(String key, Object dataValue) {
        // The controller passes itself as the item's listener, so the item's changes come back
        // through onUpdate.
        ProjectItem project = new ProjectItem(this.database, key, this.enabled, this);
        return this.bindProject(key, project, dataValue);
    }

    @Override
    public void close() {
        super.close();
    }

    protected void detachItem(String key, ProjectItem item) {
        item.detach();
    }

    protected boolean acceptItemFor(int index, String key, ProjectItem item) {
        // Short-circuits, so isActive is only asked of items the base rules already accept.
        return super.acceptItem(index, key, item) && item.isActive();
    }

    public void setAllEnabled(boolean enabled) {
        // Nothing happens when the flag is unchanged, which avoids a needless re-filter.
        if (this.enabled != enabled) {
            this.enabled = enabled;

            for(Object item : this.getValues()) {
                ((ProjectItem) item).setEnabled(enabled);
            }

            // Filtering is reapplied once, after every item holds the new flag, rather than once
            // per item.
            this.reapplyFilter();
        }

    }

    protected ProjectItem bindProject(String key, ProjectItem item, Object value) {
        // value must be a Map, or the cast throws. The converted Project replaces the item's
        // previous one, so a merge updates the item in place.
        item.setProject((Project) JsonUtils.fromMap((Map)value, Project.class));
        return item;
    }

    @Override
    protected int compareNonNull(KeyedSnapshot v1, KeyedSnapshot v2) {
        // Ordering comes only from compareByModified of the first item against the second.
        return ((ProjectItem) v1.getValue()).compareByModified((ProjectItem) v2.getValue());
    }

    @Override
    protected void onEmptyStateChanged() {
        // Observers hear when the list switches between empty and non-empty.
        this.notifyObservers();
    }

    @Override
    protected void releaseValue(String key, Object value) {
        // Released items are detached through detachItem, so an override there changes release
        // behaviour.
        this.detachItem(key, (ProjectItem) value);
    }

    @Override
    public void onUpdate(String key, Object object) {
        // An item's change is fed back into the list under its key.
        this.updateValue(key, object);
    }
}
