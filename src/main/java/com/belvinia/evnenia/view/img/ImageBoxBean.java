/*
 * Holds one image entry for ImageBoxView, with a local path, an optional bitmap and descriptive
 * fields, and implements Parcelable so it can be put into a Bundle or Intent.
 */
package com.belvinia.evnenia.view.img;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片box的实体bean
 */
public class ImageBoxBean implements Parcelable {
    private String path;
    private Bitmap bitmap;
    private String url;
    private String smallUrl;
    private float imageWidth;
    /**
     * ImageBoxView uses this string as the path of its placeholder entry.
     */
    public static final String noImages = "noImage";
    private boolean showDeleIcon;
    private boolean isImageList;
    private int imgSize;
    private String desc;

    public ImageBoxBean() {
    }

    public String getDesc() {
        return desc;
    }

    public String getPath() {
        return path;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public boolean getShowDeleIcon() {
        return showDeleIcon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImageList(boolean imageList) {
        isImageList = imageList;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setShowDeleIcon(boolean showDeleIcon) {
        this.showDeleIcon = showDeleIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back identically;
     * adding or reordering a field means changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeParcelable(this.bitmap, flags);
        dest.writeString(this.url);
        dest.writeString(this.smallUrl);
        dest.writeFloat(this.imageWidth);
        // Booleans are stored as a byte, 1 for true and 0 for false, and read back as "not zero".
        dest.writeByte(this.showDeleIcon ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isImageList ? (byte) 1 : (byte) 0);
        dest.writeInt(this.imgSize);
        dest.writeString(this.desc);
    }

    public ImageBoxBean(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    protected ImageBoxBean(Parcel in) {
        this.path = in.readString();
        // The bitmap may be null; writeParcelable records null and readParcelable returns it,
        // using Bitmap's class loader.
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.url = in.readString();
        this.smallUrl = in.readString();
        this.imageWidth = in.readFloat();
        this.showDeleIcon = in.readByte() != 0;
        this.isImageList = in.readByte() != 0;
        this.imgSize = in.readInt();
        this.desc = in.readString();
    }

    /**
     * Required by Parcelable: Android calls createFromParcel to rebuild an instance and newArray
     * for typed arrays.
     */
    public static final Creator<ImageBoxBean> CREATOR = new Creator<ImageBoxBean>() {
        @Override
        public ImageBoxBean createFromParcel(Parcel source) {
            return new ImageBoxBean(source);
        }

        @Override
        public ImageBoxBean[] newArray(int size) {
            return new ImageBoxBean[size];
        }
    };
}
