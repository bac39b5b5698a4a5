/*
 * Holds one media entry of a product or variant and can cross both as a Parcel between Android
 * components and through Java serialization. Setters fill it and getters read it; id, created_at
 * and updated_at have setters but no getters in this class. The Parcel constructor and
 * writeToParcel must handle the eight string fields in one fixed order.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** An image (or video) of a product or variant. */
public class ImageInfo implements Parcelable, Serializable {
    private String id;
    /**
     * Stored apart from id, with its own getter and setter.
     */
    private String imageId;
    private String src;
    private String originalSrc;
    private String videoUrl;
    /** The media type; null for a plain image. */
    private String type;
    private String created_at;
    private String updated_at;

    public ImageInfo() {
    }

    /**
     * All eight fields are strings, so a null in any of them is written and read back as null.
     */
    protected ImageInfo(Parcel in) {
        id = in.readString();
        imageId = in.readString();
        src = in.readString();
        originalSrc = in.readString();
        videoUrl = in.readString();
        type = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOriginalSrc() {
        return originalSrc;
    }

    public void setOriginalSrc(String originalSrc) {
        this.originalSrc = originalSrc;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageId);
        dest.writeString(src);
        dest.writeString(originalSrc);
        dest.writeString(videoUrl);
        dest.writeString(type);
        dest.writeString(created_at);
        dest.writeString(updated_at);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild ImageInfo objects from a
     * Parcel, including those inside typed lists.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
