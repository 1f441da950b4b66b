/*
 * Plain mutable record of a saved playback state: device id, content URL, content id and position,
 * read and written through getters and setters. MobilePlayInfoService builds it from a server
 * response or from defaults, and PlayInfoPostService serializes its four fields to JSON.
 */
package com.Obletra.VideoPlayer.model;

public class MobilePlayInfo {
    private String deviceId;
    private String contentUrl;
    private int playbackPosition;
    private int contentId;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getPlaybackPosition() {
        return playbackPosition;
    }

    public void setPlaybackPosition(int playbackPosition) {
        this.playbackPosition = playbackPosition;
    }
}
