package com.cytaro.funnywhatsappvideos.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video as the server lists it. It travels between screens in the "video" extra.
 */
public class Video implements Parcelable {

    private String id;
    private String catId;
    private String catName;
    private String name;
    private String views;
    private String size;
    private String thumb;
    private String videoURL;
    private String duration;
    private String date;
    private String time;
    private String likes;
    private String dislikes;

    /**
     * Parameter order follows the JSON fields as the callers read them: id, cat_id, cat_name,
     * name, views, size, thumb, videoURL, duration, date, time, likes, dislikes.
     */
    public Video(String id, String catId, String catName, String name, String views, String size, String thumb,
                 String videoURL, String duration, String date, String time, String likes, String dislikes) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.name = name;
        this.views = views;
        this.size = size;
        this.thumb = thumb;
        this.videoURL = videoURL;
        this.duration = duration;
        this.date = date;
        this.time = time;
        this.likes = likes;
        this.dislikes = dislikes;
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected Video(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString());
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getCatName() {
        return catName;
    }

    public String getName() {
        return name;
    }

    public String getViews() {
        return views;
    }

    public String getSize() {
        return size;
    }

    public String getThumb() {
        return thumb;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }

    public String getLikes() {
        return likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor, the constructor's own order.
        for (String field : new String[]{id, catId, catName, name, views, size, thumb, videoURL, duration, date,
                time, likes, dislikes}) {
            dest.writeString(field);
        }
    }
}
