package com.Obletra.VideoPlayer;

import android.content.Context;

import com.Obletra.VideoPlayer.playback.CencUtils;

/**
 * One tracking event for PlayInfoPostService. The setters take the player's names and the getters
 * give the same values back under the names of the posted JSON: event is the action, media type
 * the category, title the label, url the uri and portal the portal id. The user agent is the
 * module's own, built from the Context. The player sets no custom value and no value, so both are
 * null.
 */
public class AnalyticsEvent {
    private String action;
    private String category;
    private String label;
    private String uri;
    private String portalId;
    private String sessionId;
    private String userAgent;

    public AnalyticsEvent(Context context) {
        userAgent = CencUtils.buildUserAgent(context, "ObletraMediaPlayer");
    }

    public void setEvent(String event) { action = event; }
    public void setMediaType(String mediaType) { category = mediaType; }
    public void setTitle(String title) { label = title; }
    public void setUrl(String url) { uri = url; }
    public void setPortal(String portal) { portalId = portal; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public String getAction() { return action; }
    public String getCategory() { return category; }
    public String getCustomValue1() { return null; }
    public String getLabel() { return label; }
    public String getSessionId() { return sessionId; }
    public String getUri() { return uri; }
    public String getUserAgent() { return userAgent; }
    public String getValue() { return null; }
    public String getPortalId() { return portalId; }
}
