/*
 * Subscribes to one workflow node by key and keeps its parsed data for a WorkflowsByRange list.
 * Each change stores whether the node exists and the parsed WorkflowData, then calls
 * owner.updateValue with the key and "workflowChanged". The listener stays attached from
 * construction until unsubscribe().
 */
package app.timesheet.periods;

import app.database2.DatabasePaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.timesheets.ExportEntry;
import com.allator.probuild.app.data.workflows.WorkflowData;
import com.allator.probuild.app.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowSubscription {

    private static final Logger LOG = LoggerFactory.getLogger(WorkflowSubscription.class);

    private WorkflowData workflow;
    /**
     * Null until the first snapshot; afterwards true or false depending on whether the node
     * exists.
     */
    private Boolean exists;
    private final WorkflowsByRange owner;
    private final String key;
    private ExportEntry entry;
    private final DatabaseReference reference;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError e) {
            LOG.error("Failed to load workflow data.");
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Recorded before parsing, so an absent node still marks the subscription as loaded.
            exists = snapshot.exists();
            workflow = JsonUtils.fromSnapshot(snapshot, WorkflowData.class);
            owner.updateValue(key, "workflowChanged");
        }
    };

    public WorkflowSubscription(WorkflowsByRange owner, DatabasePaths paths, String key, ExportEntry entry) {
        this.owner = owner;
        this.key = key;
        this.entry = entry;
        reference = paths.workflow(key).ref();
        reference.addValueEventListener(listener);
    }

    public void unsubscribe() { reference.removeEventListener(listener); }

    public WorkflowData getWorkflow() { return workflow; }
    /**
     * True once any snapshot has arrived, including one for a missing node.
     */
    public boolean hasWorkflow() { return exists != null; }
    /**
     * Called when the export entry for this key changes; the subscription and its listener are
     * kept.
     */
    public void setEntry(ExportEntry entry) { this.entry = entry; }
}
