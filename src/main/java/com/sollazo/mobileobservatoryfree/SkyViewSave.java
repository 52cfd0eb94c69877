package com.sollazo.mobileobservatoryfree;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

// A stored view of the sky: its date and place, where the view was centred, the zoom, the selected object,
// the path drawn for it and a thumbnail (the rows of SkyViewSaveDatabase)
public class SkyViewSave implements Parcelable {

    // how the saved view was drawn; the ordinal is stored
    public enum DrawMode {
        None
    }

    public static final Creator<SkyViewSave> CREATOR = new Creator<SkyViewSave>() {
        @Override
        public SkyViewSave createFromParcel(Parcel in) {
            return new SkyViewSave(in);
        }

        @Override
        public SkyViewSave[] newArray(int size) {
            return new SkyViewSave[size];
        }
    };

    private int id;
    private String title;
    private String description;
    private DatePosition datePosition;
    private double centerAzimuth;
    private double centerAltitude;
    private float zoomLevel;
    private String selectedObjectId;
    private String objectPath;
    private Bitmap bitmap;
    private DrawMode drawMode;

    public SkyViewSave(int id, String title, String description, DatePosition datePosition, double centerAzimuth,
                       double centerAltitude, float zoomLevel, String selectedObjectId, String objectPath, Bitmap bitmap,
                       DrawMode drawMode) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.datePosition = datePosition;
        this.centerAzimuth = centerAzimuth;
        this.centerAltitude = centerAltitude;
        this.zoomLevel = zoomLevel;
        this.selectedObjectId = selectedObjectId;
        this.objectPath = objectPath;
        this.bitmap = bitmap;
        this.drawMode = drawMode;
    }

    protected SkyViewSave(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        datePosition = in.readParcelable(DatePosition.class.getClassLoader());
        centerAzimuth = in.readDouble();
        centerAltitude = in.readDouble();
        zoomLevel = in.readFloat();
        selectedObjectId = in.readString();
        objectPath = in.readString();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        drawMode = DrawMode.values()[in.readInt()];
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public DatePosition getDatePosition() {
        return datePosition;
    }

    public double getCenterAzimuth() {
        return centerAzimuth;
    }

    public double getCenterAltitude() {
        return centerAltitude;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public String getSelectedObjectId() {
        return selectedObjectId;
    }

    public String getObjectPath() {
        return objectPath;
    }

    // the forms the list and the menu grid read: the view centre's azimuth (x, longitude) and altitude
    // (y, latitude), the zoom and its field of view, the selected object and its path, the title (name)
    public double getCenterX() {
        return centerAzimuth;
    }

    public double getCenterY() {
        return centerAltitude;
    }

    public double getLongitude() {
        return centerAzimuth;
    }

    public double getLatitude() {
        return centerAltitude;
    }

    public float getZoom() {
        return zoomLevel;
    }

    // the field of view in degrees the saved zoom shows (as DatePositionModel: zoom 1 shows 90 degrees)
    public float getFieldOfView() {
        return 90.0F / zoomLevel;
    }

    public String getObjectId() {
        return selectedObjectId;
    }

    public String getPathType() {
        return objectPath;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(datePosition, flags);
        dest.writeDouble(centerAzimuth);
        dest.writeDouble(centerAltitude);
        dest.writeFloat(zoomLevel);
        dest.writeString(selectedObjectId);
        dest.writeString(objectPath);
        dest.writeParcelable(bitmap, flags);
        dest.writeInt(drawMode.ordinal());
    }
}
