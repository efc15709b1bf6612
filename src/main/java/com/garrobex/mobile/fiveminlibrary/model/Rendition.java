/*
 * Holds one encoding of a video: type, name, URL, content type and five numeric values. It can
 * travel in a Parcel, and writeToParcel and the private constructor must keep the same order of
 * fields.
 */
package com.garrobex.mobile.fiveminlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alternate encoding of a video, as read from a feed's media:content tag with a renditionType.
 */
public class Rendition implements Parcelable {
    /**
     * Android builds instances from a Parcel through this public static CREATOR field, so it must
     * exist under exactly that name.
     */
    public static final Parcelable.Creator<Rendition> CREATOR = new Creator<Rendition>() {
        @Override
        public Rendition createFromParcel(Parcel in) {
            return new Rendition(in);
        }

        @Override
        public Rendition[] newArray(int size) {
            return new Rendition[size];
        }
    };
    private String renditionType;
    private String renditionName;
    private String url;
    private String contentType;
    /**
     * The five numeric fields stay 0 until set; their units are not fixed by this class.
     */
    private int size;
    private int duration;
    private int bitrate;
    private int width;
    private int height;

    public Rendition() {

    }

    /**
     * Reads in the order writeToParcel writes: four strings, then size, duration, bitrate, width
     * and height. Swapping any two reads would silently put values into the wrong fields, since
     * the Parcel holds no names.
     */
    private Rendition(Parcel in) {
        renditionType = in.readString();
        renditionName = in.readString();
        url = in.readString();
        contentType = in.readString();
        size = in.readInt();
        duration = in.readInt();
        bitrate = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    public String getRenditionType() {
        return renditionType;
    }

    public void setRenditionType(String renditionType) {
        this.renditionType = renditionType;
    }

    public String getRenditionName() {
        return renditionName;
    }

    public void setRenditionName(String renditionName) {
        this.renditionName = renditionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here defines the Parcel layout that the private constructor reads back.
        out.writeString(renditionType);
        out.writeString(renditionName);
        out.writeString(url);
        out.writeString(contentType);
        out.writeInt(size);
        out.writeInt(duration);
        out.writeInt(bitrate);
        out.writeInt(width);
        out.writeInt(height);
    }
}
