package app.maps.cluster;

import android.graphics.Bitmap;

import app.projects.list.ProjectItem;

public class ProjectMapItem extends MapClusterItem {

    private final ProjectItem project;

    /**
     * The project, its name source and coordinates must be non-null; the client line is null when
     * there is no client.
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

    /**
     * Projects have no bitmap; their badge comes from getIconType.
     */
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
                return 2131100911;
            case "inProgress":
                return 2131100912;
            case "lead":
                return 2131100913;
            default:
                return 2131100914;
        }
    }
}
