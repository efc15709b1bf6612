/*
 * Holds a studio's id and name; unlike the other model classes it cannot be put into a Parcel, and
 * studioId stays 0 until set.
 */
package com.garrobex.mobile.fiveminlibrary.model;

/**
 * A studio from the studios feed.
 */
public class Studio {
    private int studioId;
    private String studioName;

    public int getStudioId() {
        return studioId;
    }

    public void setStudioId(int studioId) {
        this.studioId = studioId;
    }

    public String getStudioName() {
        return studioName;
    }

    public void setStudioName(String studioName) {
        this.studioName = studioName;
    }
}
