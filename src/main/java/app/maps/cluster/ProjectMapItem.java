/*
 * Presents a ProjectItem as a cluster item. Its position and project name come from the item, and
 * its snippet is the client name or null. Its id is the project key, and its icon type is a color
 * resource chosen by project status.
 */
package app.maps.cluster;

import com.allator.probuild.R;
import android.graphics.Bitmap;

import app.projects.list.ProjectItem;

public class ProjectMapItem extends MapClusterItem {

    private final ProjectItem project;

    /**
     * Reads the LatLng and project without null checks, so the item must have both set, as
     * MapController.matchesProject ensures before building one.
     */
    ProjectMapItem(ProjectItem project) {
        super(project.getLatLng().latitude,
                project.getLatLng().longitude,
                project.getProject().getName(),
                project.getClient() != null ?
                        project.getClient().getName() : null);
        this.project = project;
    }

    @Override
    public int getIconType() {
        return colorForStatus(project.getProject().getStatus());
    }

    @Override
    public Bitmap getIcon() {
        return null;
    }

    @Override
    public String getId() {
        return project.getKey();
    }

    // Maps a project status to its badge color resource.
    private int colorForStatus(String status) {
        switch (status) {
            case "complete":
                return R.color.project_status_complete;
            case "inProgress":
                return R.color.project_status_in_progress;
            case "lead":
                return R.color.project_status_lead;
            default:
                return R.color.project_status_other;
        }
    }
}
