/*
 * Carries the settings for one video playback as a Parcelable, so it can travel inside a Bundle:
 * the main url, an ad url, title, name, autoplay, mute and start position. writeToParcel and the
 * Parcel constructor must use the same field order, and CREATOR is what Android uses to rebuild
 * the object.
 */
package com.jalrivik.linebus.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoParam implements Parcelable {
    /**
     * Android looks up this static field by name when reading a VideoParam from a Parcel.
     */
    public static final Creator<VideoParam> CREATOR = new Creator<VideoParam>() {
        @Override
        public VideoParam createFromParcel(Parcel source) {
            return new VideoParam(source);
        }

        @Override
        public VideoParam[] newArray(int size) {
            return new VideoParam[size];
        }
    };

    private String url;
    private String name;
    private String title;
    private boolean autoPlay;
    private boolean muted = false;
    private String adUrl;
    /**
     * An Integer rather than an int, so a missing start position can be told apart from zero.
     */
    private Integer startPosition;

    public VideoParam() {}

    public Integer getStartPosition() {
        return startPosition;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setStartPosition(Integer startPosition) {
        this.startPosition = startPosition;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is url, title, name, autoPlay, adUrl, startPosition, muted, which differs
        // from the field order. The constructor below must read in exactly this order, or values
        // land in the wrong fields.
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.name);
        // Each boolean is written as a single byte, 1 or 0, and any nonzero byte reads back as
        // true.
        dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
        dest.writeString(this.adUrl);
        // writeValue records the type along with the value, so a null startPosition survives the
        // round trip.
        dest.writeValue(this.startPosition);
        dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
    }

    protected VideoParam(Parcel in) {
        this.url = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.autoPlay = in.readByte() != 0;
        this.adUrl = in.readString();
        this.startPosition = (Integer) in.readValue(Integer.class.getClassLoader());
        this.muted = in.readByte() != 0;
    }
}
