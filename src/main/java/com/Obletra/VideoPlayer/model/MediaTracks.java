package com.Obletra.VideoPlayer.model;

import e.c.b.a.c0.f_2;
import e.c.b.a.e0.i_2;
import e.c.b.a.h0.d_2;
import e.c.b.a.m;
import e.c.b.a.q;

/**
 * No constructor or setter here assigns the fields, so each getter returns whatever the field
 * holds, null by default.
 */
public class MediaTracks {
    private f_2.g_2 audioTrack;
    private m.d_2 textTrack;
    private q.d_2 videoTrack;
    private d_2.a_2 primaryTrack;
    private i_2.c_2 extraTrack;

    public d_2.a_2 getPrimaryTrack() { return primaryTrack; }
    public f_2.g_2 getAudioTrack() {
        return audioTrack;
    }

    public m.d_2 getTextTrack() {
        return textTrack;
    }

    public q.d_2 getVideoTrack() { return videoTrack; }

    public i_2.c_2 getExtraTrack() { return extraTrack; }
}
