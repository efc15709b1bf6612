/*
 * Holds one feed video's metadata, its related videos, backlinks and renditions, and carries it
 * between Android components as a Parcelable. Fields are filled through setters or the statistics
 * constructor, and the three list accessors create their list when it is null, so callers always
 * get a list. The list setters append to the current list rather than replacing it. writeToParcel
 * and the private Parcel constructor handle the same fields in the same fixed order, so a field
 * added to one must be added at the same position in the other. Three orderings are offered:
 * compareTo by title, dateComparator newest first, and viewsComparator fewest views first.
 */
package com.garrobex.mobile.fiveminlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FiveMinVideo implements Comparable<FiveMinVideo>, Parcelable {
    /**
     * Sorts newest first: for times 1000 and 2000 it returns 1, so object2 (the later one) comes
     * first. It compares the longs instead of subtracting them, so no int cast can overflow.
     * getPublishDate never returns null; a video with no date is given the current time on that
     * call and sorts as the newest.
     */
    public static Comparator<FiveMinVideo> dateComparator = new Comparator<FiveMinVideo>() {

        @Override
        public int compare(FiveMinVideo object1, FiveMinVideo object2) {
            long object1Time = object1.getPublishDate().getTime();
            long object2Time = object2.getPublishDate().getTime();

            if (object1Time < object2Time) {
                return 1;
            } else if (object1Time > object2Time) {
                return -1;
            }

            return 0;
        }
    };
    /**
     * Sorts by ascending views: for 10 and 50 it returns -1, so the less-viewed video comes first.
     */
    public static Comparator<FiveMinVideo> viewsComparator = new Comparator<FiveMinVideo>() {

        @Override
        public int compare(FiveMinVideo object1, FiveMinVideo object2) {
            long object1Views = object1.getViews();
            long object2Views = object2.getViews();

            if (object1Views < object2Views) {
                return -1;
            } else if (object1Views > object2Views) {
                return 1;
            }

            return 0;
        }

    };
    /**
     * Required by Parcelable; each instance is rebuilt through the private Parcel constructor.
     */
    public static final Parcelable.Creator<FiveMinVideo> CREATOR = new Creator<FiveMinVideo>() {
        @Override
        public FiveMinVideo createFromParcel(Parcel in) {
            return new FiveMinVideo(in);
        }

        @Override
        public FiveMinVideo[] newArray(int size) {
            return new FiveMinVideo[size];
        }
    };
    private int videoId;
    private String title;
    private String description;
    private String webLink;
    private String studioName;
    private String embedLink;
    private int views;
    private String videoUrl;
    private String contentType;
    private String expression;
    private int fileSize;
    private int duration;
    private int bitrate;
    private String language;
    private String category;
    private String author;
    private String rating;
    private String keywords;
    private Image videoImage;
    private Date publishDate;
    private ArrayList<FiveMinVideo> relatedVideos;
    private ArrayList<String> backlinks;
    /**
     * Created here, while relatedVideos and backlinks stay null until their getters first run.
     */
    private ArrayList<Rendition> renditions = new ArrayList<Rendition>();

    public FiveMinVideo() {

    }

    /**
     * Sets only the statistics and media fields. The id, title, links, image and publish date keep
     * their defaults of null or 0. The lang argument is stored in language.
     */
    public FiveMinVideo(int views, String videoUrl, String contentType, String expression, int fileSize,
                        int duration, int bitrate, String lang, String category, String author, String rating,
                        String keywords) {
        super();
        this.views = views;
        this.videoUrl = videoUrl;
        this.contentType = contentType;
        this.expression = expression;
        this.fileSize = fileSize;
        this.duration = duration;
        this.bitrate = bitrate;
        this.language = lang;
        this.category = category;
        this.author = author;
        this.rating = rating;
        this.keywords = keywords;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. One missing or swapped read
     * would shift every later value into the wrong field.
     */
    private FiveMinVideo(Parcel in) {
        videoId = in.readInt();
        title = in.readString();
        description = in.readString();
        webLink = in.readString();
        studioName = in.readString();
        embedLink = in.readString();
        views = in.readInt();
        videoUrl = in.readString();
        contentType = in.readString();
        expression = in.readString();
        fileSize = in.readInt();
        duration = in.readInt();
        bitrate = in.readInt();
        language = in.readString();
        category = in.readString();
        author = in.readString();
        rating = in.readString();
        keywords = in.readString();
        videoImage = in.readParcelable(Image.class.getClassLoader());

        // A stored time of 0 or less leaves publishDate at the moment of unparcelling instead of
        // the epoch.
        long time = in.readLong();
        publishDate = new Date();
        if (time > 0)
            publishDate.setTime(time);
        // readList appends into the lists that the getters create. Related videos are read with
        // this class's loader so that nested FiveMinVideo objects can be rebuilt through CREATOR.
        in.readList(getRelatedVideos(), getClass().getClassLoader());
        in.readList(getBacklinks(), String.class.getClassLoader());
        in.readList(getRenditions(), Rendition.class.getClassLoader());
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public String getStudioName() {
        return studioName;
    }

    public void setStudioName(String studioName) {
        this.studioName = studioName;
    }

    public String getEmbedLink() {
        return embedLink;
    }

    public void setEmbedLink(String embedLink) {
        this.embedLink = embedLink;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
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

    public String getLang() {
        return language;
    }

    public void setLang(String lang) {
        this.language = lang;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public Image getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(Image videoImage) {
        this.videoImage = videoImage;
    }

    /**
     * The first call on a null date stores the current time, so later calls return that same Date
     * and sorts stay stable.
     */
    public Date getPublishDate() {
        if (publishDate == null)
            publishDate = new Date();

        return publishDate;
    }

    /**
     * A null date is replaced with the current time, which keeps publishDate non-null for the
     * comparators and for writeToParcel.
     */
    public void setPublishDate(Date date) {
        if (date == null) {
            publishDate = new Date();
        } else {
            publishDate = date;
        }
    }

    public ArrayList<FiveMinVideo> getRelatedVideos() {
        if (relatedVideos == null) {
            relatedVideos = new ArrayList<FiveMinVideo>();
        }
        return relatedVideos;
    }

    /**
     * Appends to the existing list instead of replacing it, so calling it twice with the same list
     * duplicates the entries. A null argument makes ArrayList.addAll throw NullPointerException.
     */
    public void setRelatedVideos(List<FiveMinVideo> relatedVideos) {
        getRelatedVideos().addAll(relatedVideos);
    }

    public void addRelatedVideo(FiveMinVideo relatedVideo) {
        getRelatedVideos().add(relatedVideo);
    }

    public ArrayList<String> getBacklinks() {
        if (backlinks == null) {
            backlinks = new ArrayList<String>();
        }
        return backlinks;
    }

    /**
     * Appends like setRelatedVideos; existing backlinks are kept.
     */
    public void setBacklinks(List<String> backlinks) {
        getBacklinks().addAll(backlinks);

    }

    public void addBackLink(String backlink) {
        getBacklinks().add(backlink);
    }

    public ArrayList<Rendition> getRenditions() {
        if (renditions == null) {
            renditions = new ArrayList<Rendition>();
        }
        return renditions;
    }

    /**
     * Appends like setRelatedVideos; existing renditions are kept.
     */
    public void setRenditions(List<Rendition> renditions) {
        getRenditions().addAll(renditions);
    }

    public void addRendition(Rendition rendition) {
        getRenditions().add(rendition);
    }

    @Override
    public String toString() {
        // Falls back to description when title is null, and returns null if both are null.
        return title == null ? description : title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(videoId);
        out.writeString(title);
        out.writeString(description);
        out.writeString(webLink);
        out.writeString(studioName);
        out.writeString(embedLink);
        out.writeInt(views);
        out.writeString(videoUrl);
        out.writeString(contentType);
        out.writeString(expression);
        out.writeInt(fileSize);
        out.writeInt(duration);
        out.writeInt(bitrate);
        out.writeString(language);
        out.writeString(category);
        out.writeString(author);
        out.writeString(rating);
        out.writeString(keywords);
        out.writeParcelable(videoImage, flags);
        // Going through the getter means a null date is written as the current time rather than
        // failing. The Parcel constructor reads this long back right after the image.
        out.writeLong(getPublishDate().getTime());

        out.writeList(getRelatedVideos());
        out.writeList(getBacklinks());
        out.writeList(getRenditions());
    }

    @Override
    public int compareTo(FiveMinVideo videoObj) {

        // Uses case-sensitive String ordering of titles. Both titles must be non-null, or a
        // NullPointerException is thrown.
        return this.getTitle().compareTo(videoObj.getTitle());
    }

}
