/*
 * Callback that receives a selected project's key, its Project data and a LatLng.
 */
package app.ui.injection;

import com.google.android.gms.maps.model.LatLng;
import com.allator.probuild.app.data.projects.Project;

public interface ProjectLocationListener {
    void onProjectSelected(final String projectKey, final Project project, final LatLng latLng);
}
