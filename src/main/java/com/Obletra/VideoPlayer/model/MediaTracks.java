/*
 * Exposes five private references, typed by classes from the imported library packages, through
 * one getter each. The class has no constructor or setter of its own, so each getter returns
 * whatever its field holds.
 */
package com.Obletra.VideoPlayer.model;

import e.c.b.a.c0.f_2;
import e.c.b.a.e0.i_2;
import e.c.b.a.h0.d_2;
import e.c.b.a.m;
import e.c.b.a.q;

public class MediaTracks {
    private f_2.g_2 chunkSourceListener;
    private m.d_2 audioRendererListener;
    private q.d_2 videoRendererListener;
    private d_2.a_2 bandwidthListener;
    private i_2.c_2 drmSessionListener;

    public d_2.a_2 getBandwidthListener() { return bandwidthListener; }
    public f_2.g_2 getChunkSourceListener() {
        return chunkSourceListener;
    }

    public m.d_2 getAudioRendererListener() {
        return audioRendererListener;
    }

    public q.d_2 getVideoRendererListener() { return videoRendererListener; }

    public i_2.c_2 getDrmSessionListener() { return drmSessionListener; }
}
