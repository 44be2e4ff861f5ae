/*
 * Map cluster renderer that draws bitmap marker icons for single items and for groups, using a
 * BadgeBitmapRenderer. A single ProjectMapItem gets a count-style icon from its icon type, and a
 * single UserMapItem gets the user's avatar. Both also take their title and z-index from the item.
 * Groups of two or more are drawn as clusters: up to three user avatars are combined with the user
 * count, or, when no avatar is found, a colored count of project items is drawn.
 */
package app.maps.cluster;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.ui.injection.BadgeBitmapRenderer;

public class ClusterIconRenderer extends DefaultClusterRenderer {
    private final BadgeBitmapRenderer iconGenerator;

    ClusterIconRenderer(Context context, GoogleMap map, ClusterManager clusterManager, BadgeBitmapRenderer iconGenerator) {
        super(context, map, clusterManager);
        this.iconGenerator = iconGenerator;
    }

    /**
     * Both type checks run in turn; an item of neither type leaves the options unchanged.
     */
    protected void configureItemMarker(MapClusterItem item, MarkerOptions options) {
        if (item instanceof ProjectMapItem) {
            ProjectMapItem projectMapItem = (ProjectMapItem) item;
            options.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.renderCount(projectMapItem.getIconType())))
                    .title(projectMapItem.getTitle())
                    .zIndex(projectMapItem.getZIndex());
        }
        if (item instanceof UserMapItem) {
            UserMapItem userMapItem = (UserMapItem) item;
            options.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.renderBitmap(userMapItem.getUser().getAvatarBitmap())))
                    .title(userMapItem.getTitle())
                    .zIndex(userMapItem.getZIndex());
        }
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterItem contactItem, MarkerOptions markerOptions) {
        // Each item is cast to MapClusterItem, so the manager may only hold that type.
        configureItemMarker((MapClusterItem) contactItem, markerOptions);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
        List avatars = new ArrayList();
        int occurrenceCount = 0;
        int ownerCount = 0;
        // Keeps the last project item seen. Its icon type picks the cluster color, and 0 is used
        // when the cluster holds no project item.
        ProjectMapItem projectMapItem = null;
        for (MapClusterItem item : (Collection<MapClusterItem>) cluster.getItems()) {
            if (item instanceof ProjectMapItem) {
                projectMapItem = (ProjectMapItem) item;
                occurrenceCount++;
            }
            if (item instanceof UserMapItem) {
                UserMapItem userMapItem = (UserMapItem) item;
                // Avatar collection stops at three. Users past that, or with a null avatar, still
                // add to ownerCount.
                if (avatars.size() < 3) {
                    Bitmap bitmap = userMapItem.getUser().getAvatarBitmap();
                    if (bitmap != null) {
                        avatars.add(bitmap);
                    }
                }
                ownerCount++;
            }
        }
        // Example: two projects and one user without an avatar leave avatars empty, so the icon is
        // renderCountWithColor with the last project's type and a count of 2.
        if (avatars.isEmpty()) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.renderCountWithColor(
                    projectMapItem != null ? projectMapItem.getIconType() : 0
                    , occurrenceCount)));
        } else {
            // Example: five users with avatars and one project give three avatars, an ownerCount
            // of 5 and that project's icon type.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    iconGenerator.renderImages(avatars
                            , ownerCount
                            , projectMapItem != null ? projectMapItem.getIconType() : 0)));
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // A single item is always drawn as its own marker, never as a cluster.
        return cluster.getSize() > 1;
    }
}
