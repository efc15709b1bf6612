/*
 * Holds one video's metadata behind getters and setters and lets Android pass it between
 * components as a Parcel. Upload and publish times are each kept twice, as a Date and as a display
 * string. Every setter path that stores a Date ends in setUploadTime(Date) or
 * setPublishTime(Date), and these rebuild the matching string. writeToParcel and the Parcel
 * constructor share one fixed field order, and the display strings are rebuilt on read instead of
 * being parcelled.
 */
package com.garrobex.mini.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.mini.lib.utils.UtilityMethods;
import com.garrobex.mobile.core.util.StringUtil;

import java.util.Date;

/**
 * A model class for a Viddler video
 *
 */
@Deprecated
public class ViddlerVideo implements Parcelable {

    // ***************************************
    // Private Static Members
    // ***************************************

    private static final String DATE_FORMAT = "MMM dd, yyyy H:mma";
    /**
     * Turns seconds into milliseconds for the long time setters. The seconds argument is a long,
     * so the product is computed as a long. For example, 1,400,000,000 s becomes 1,400,000,000,000
     * ms.
     */
    private static final int MILLISECONDS = 1000;


    // ***************************************
    // Private members
    // ***************************************
    private String id;
    private String status;
    private String author;
    private String title;
    private Date uploadTime;
    /**
     * Derived from uploadTime by setUploadTime(Date). Calling setUploadTimeFormatted directly with
     * a different date lets the two disagree.
     */
    private String uploadTimeFormatted;
    private Date publishTime;
    /**
     * Derived from publishTime in the same way uploadTimeFormatted is derived from uploadTime.
     */
    private String publishTimeFormatted;
    private int length;
    private String description;
    private String webUrl;
    private String thumbnailUrl;
    private String thumbnailVersion;
    private String videoSource;
    private int viewCount;
    private int impressionCount;
    private int favoriteCount;
    private int commentCount;
    private String displayRatio;

    // ***************************************
    // Creates a Viddler Object
    // ***************************************
    public ViddlerVideo(){

    }

    // ***************************************
    // Public getters and setters
    // ***************************************

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    /**
     * A null or empty string stores the current time. Any other string is parsed as whole seconds
     * since the epoch and passed to the long overload, and a non-numeric string makes Long.valueOf
     * throw NumberFormatException. For example, "60" becomes a Date 60,000 ms after the epoch.
     */
    public void setUploadTime(String uploadTimeInSecs) {
        if (StringUtil.isNullOrEmpty(uploadTimeInSecs)) {
            setUploadTime(new Date());
        }
        else{
            setUploadTime(Long.valueOf(uploadTimeInSecs).longValue());
        }

    }

    /**
     * Scales seconds to milliseconds before building the Date, so a value already in milliseconds
     * would land far in the future.
     */
    public void setUploadTime(long uploadTimeInSecs) {
        setUploadTime( new Date(MILLISECONDS * uploadTimeInSecs));
    }

    /**
     * Stores the date and then immediately rebuilds the formatted string, which keeps the two
     * fields matched.
     */
    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
        setUploadTimeFormatted(this.uploadTime);
    }

    /**
     * The display string comes from UtilityMethods.getFormatedDate with the DATE_FORMAT pattern.
     */
    public void setUploadTimeFormatted(Date uploadTime){
        this.uploadTimeFormatted = UtilityMethods.getFormatedDate(uploadTime,DATE_FORMAT);
    }

    public String getUploadTimeFormatted(){
        return this.uploadTimeFormatted;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    /**
     * Follows the same rules as setUploadTime(String): null or empty means now, otherwise the
     * string is parsed as seconds, and non-numeric text throws NumberFormatException.
     */
    public void setPublishTime(String publishTimeInSecs) {
        if (StringUtil.isNullOrEmpty(publishTimeInSecs)) {
            setPublishTime(new Date());
        }
        else{
            setPublishTime(Long.valueOf(publishTimeInSecs).longValue());
        }

    }

    public void setPublishTime(long publishTimeInSecs) {
        setPublishTime( new Date(MILLISECONDS * publishTimeInSecs));
    }

    /**
     * Like setUploadTime(Date), it keeps publishTime and publishTimeFormatted in step by
     * reformatting on every set.
     */
    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
        setPublishTimeFormatted(this.publishTime);
    }

    public void setPublishTimeFormatted(Date publishTime){
        this.publishTimeFormatted = UtilityMethods.getFormatedDate(publishTime,DATE_FORMAT);
    }

    public String getPublishTimeFormatted(){
        return this.publishTimeFormatted;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailVersion() {
        return thumbnailVersion;
    }

    public void setThumbnailVersion(String thumbnailVersion) {
        this.thumbnailVersion = thumbnailVersion;
    }

    public String getVideoSource(){
        return this.videoSource;
    }

    public void setVideoSource(String videoSource){
        this.videoSource = videoSource;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    public void setImpressionCount(int impressionCount) {
        this.impressionCount = impressionCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getDisplayRatio() {
        return displayRatio;
    }

    /**
     * Apart from the Parcel constructor, this is the only method that writes displayRatio.
     */
    public void setDiaplyRatio(String displayRatio) {
        this.displayRatio = displayRatio;
    }

    // ***************************************
    // Standard Overriden Methods
    // ***************************************

    @Override
    public String toString() {
        // Returns the bare title, which stays null until setTitle or the Parcel constructor sets
        // it.
        return this.title;
    }


    // ***************************************
    // Methods from Parcelable
    // ***************************************

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one, so a
     * new field must go at the same position in both. Both dates must be non-null here because
     * getTime is called on them. The formatted strings are not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(status);
        out.writeString(author);
        out.writeString(title);
        // Each date travels as epoch milliseconds in a long.
        out.writeLong(uploadTime.getTime());
        out.writeLong(publishTime.getTime());
        out.writeInt(length);
        out.writeString(description);
        out.writeString(webUrl);
        out.writeString(thumbnailUrl);
        out.writeString(thumbnailVersion);
        out.writeString(videoSource);
        out.writeInt(viewCount);
        out.writeInt(impressionCount);
        out.writeInt(favoriteCount);
        out.writeInt(commentCount);
        out.writeString(displayRatio);
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds objects from a Parcel.
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<ViddlerVideo> CREATOR
            = new Parcelable.Creator<ViddlerVideo>() {
        @Override
        public ViddlerVideo createFromParcel(Parcel in) {
            return new ViddlerVideo(in);
        }

        @Override
        public ViddlerVideo[] newArray(int size) {
            return new ViddlerVideo[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel wrote them. A mismatch would shift every
     * later value into the wrong field.
     */
    protected ViddlerVideo(Parcel in) {
        id = in.readString();
        status = in.readString();
        author = in.readString();
        title = in.readString();
        // Going through the Date setters rebuilds both formatted strings, which is why those
        // strings do not need to be parcelled.
        setUploadTime(new Date(in.readLong()));
        setPublishTime(new Date(in.readLong()));
        length = in.readInt();
        description = in.readString();
        webUrl = in.readString();
        thumbnailUrl = in.readString();
        thumbnailVersion = in.readString();
        videoSource = in.readString();
        viewCount = in.readInt();
        impressionCount = in.readInt();
        favoriteCount = in.readInt();
        commentCount = in.readInt();
        displayRatio = in.readString();

    }

}
