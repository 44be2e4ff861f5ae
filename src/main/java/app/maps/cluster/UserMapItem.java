/*
 * Presents a tracked user as a cluster item that is drawn with the user's avatar bitmap and
 * identified by the user key. Its icon type is 0, unlike project items, which return a color
 * resource.
 */
package app.maps.cluster;

import android.graphics.Bitmap;

import com.allator.probuild.app.model.users.UserAvatarLoader;

public class UserMapItem extends MapClusterItem {

    private final UserAvatarLoader avatar;

    public UserMapItem(UserAvatarLoader avatar, double lat, double lng, String title, String snippet) {
        super(lat, lng, title, snippet);
        this.avatar = avatar;
    }

    @Override
    public int getIconType() {
        return 0;
    }

    @Override
    public Bitmap getIcon() {
        return avatar.getAvatarBitmap();
    }

    @Override
    public String getId() {
        return avatar.getUserPublicListItem().getUserKey();
    }

    public UserAvatarLoader getUser() {
        return avatar;
    }
}
