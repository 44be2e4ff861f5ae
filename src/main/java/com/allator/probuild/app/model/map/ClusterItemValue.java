package com.allator.probuild.app.model.map;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a map cluster as the cluster picker lists it: the item's id, title and subtitle,
 * its colour (the cluster item's icon type), its icon bitmap if it has one, and its position in
 * the cluster. It is parcelled so the list can travel in the picker dialog's arguments.
 */
public class ClusterItemValue implements Parcelable {

    private final String id;
    private final String title;
    private final String subtitle;
    private final int color;
    private final Bitmap bitmap;
    private final int index;

    public ClusterItemValue(String id, String title, String subtitle, int color, Bitmap bitmap, int index) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
        this.bitmap = bitmap;
        this.index = index;
    }

    protected ClusterItemValue(Parcel in) {
        id = in.readString();
        title = in.readString();
        subtitle = in.readString();
        color = in.readInt();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        index = in.readInt();
    }

    public static final Creator<ClusterItemValue> CREATOR = new Creator<ClusterItemValue>() {
        @Override
        public ClusterItemValue createFromParcel(Parcel in) {
            return new ClusterItemValue(in);
        }

        @Override
        public ClusterItemValue[] newArray(int size) {
            return new ClusterItemValue[size];
        }
    };

    public String getId() {
        return id;
    }

    // The list adapter keys its rows by the item's id.
    public String getKey() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getColor() {
        return color;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(color);
        dest.writeParcelable(bitmap, flags);
        dest.writeInt(index);
    }
}
