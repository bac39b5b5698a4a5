package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An image of a product or variant. */
public class ImageInfo implements Parcelable {
    private String src;

    public ImageInfo() {
    }

    protected ImageInfo(Parcel in) {
        src = in.readString();
    }

    public String getSrc() {
        return src;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
