/*
 * Holds a thumbnail's title, link, description and pixel size, and can travel in a Parcel.
 * writeToParcel and the private constructor must keep the same field order.
 */
package com.garrobex.mobile.fiveminlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video's thumbnail image, as read from a feed's image tag.
 */
public class Image implements Parcelable {
    /**
     * Android builds instances from a Parcel through this public static CREATOR field, so it must
     * exist under exactly that name.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
    private String title;
    private String thumbnailLink;
    private String description;
    /**
     * Width and height stay 0 until set.
     */
    private int imageWidth;
    private int imageHeight;

    public Image() {

    }

    /**
     * Reads in the order writeToParcel writes: three strings, then width and height. A field added
     * to one method must be added at the same place in the other, or every later value is read
     * into the wrong field.
     */
    private Image(Parcel in) {
        title = in.readString();
        thumbnailLink = in.readString();
        description = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(thumbnailLink);
        out.writeString(description);
        out.writeInt(imageWidth);
        out.writeInt(imageHeight);
    }
}
