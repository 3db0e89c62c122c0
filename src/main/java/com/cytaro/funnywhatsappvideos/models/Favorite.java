/*
 * Represents one favourited video, with its name, category, thumbnail, size, duration and URL, all
 * held as strings. It is Parcelable so that it can be passed in Intents or Bundles. writeToParcel
 * and the Parcel constructor must keep the same field sequence so that a rebuilt object matches
 * the original.
 */
package com.cytaro.funnywhatsappvideos.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class for Favorite videos
 */
public class Favorite implements Parcelable {

    private String pkId;
    private String videoId;
    private String videoName;
    private String videoCatName;
    private String videoImg;
    private String videoSize;
    private String videoDuration;
    private String videoURL;

    /**
     * The argument order matches both the field declarations and the parcel order, so a positional
     * mix-up shows up in one place only.
     */
    public Favorite(String pkId, String videoId, String videoName, String videoCatName, String videoImg, String videoSize,
                    String videoDuration, String videoURL) {
        this.pkId = pkId;
        this.videoId = videoId;
        this.videoName = videoName;
        this.videoCatName = videoCatName;
        this.videoImg = videoImg;
        this.videoSize = videoSize;
        this.videoDuration = videoDuration;
        this.videoURL = videoURL;
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. Any mismatch would
     * shift values into the wrong fields with no error.
     */
    protected Favorite(Parcel in) {
        pkId = in.readString();
        videoId = in.readString();
        videoName = in.readString();
        videoCatName = in.readString();
        videoImg = in.readString();
        videoSize = in.readString();
        videoDuration = in.readString();
        videoURL = in.readString();
    }

    /**
     * The Android framework uses this to recreate Favorite objects and arrays from a Parcel.
     */
    public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
        @Override
        public Favorite createFromParcel(Parcel in) {
            return new Favorite(in);
        }

        @Override
        public Favorite[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills
            // afterwards.
            return new Favorite[size];
        }
    };

    public String getPkId() {
        return pkId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoCatName() {
        return videoCatName;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getVideoURL() {
        return videoURL;
    }

    @Override
    public int describeContents() {
        // Zero means that nothing special, such as file descriptors, is in the parcelled data.
        return 0;
    }

    /**
     * Adding a field requires writing it here and reading it at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkId);
        dest.writeString(videoId);
        dest.writeString(videoName);
        dest.writeString(videoCatName);
        dest.writeString(videoImg);
        dest.writeString(videoSize);
        dest.writeString(videoDuration);
        dest.writeString(videoURL);
    }
}
