package com.Obletra.VideoPlayer;

import android.drm.DrmErrorEvent;

/**
 * DRM error holding a numeric error code and the originating event;
 * 599 is used as the generic error code.
 */
public class DrmError {
    public int errorCode;
    public DrmErrorEvent event;


    public DrmError(int errorCode, DrmErrorEvent ev){
        this.errorCode = errorCode;
        this.event = ev;
    }

    /**
     * Events without a known code get 599, which isGenericError tests for.
     */
    public DrmError(DrmErrorEvent ev){
        this(599, ev);
    }

    /**
     * Requires a non-null event.
     */
    private String describe(){
        return String.format("Error code: %d, Type: %d", errorCode, event.getType());
    }

    public Boolean isGenericError(){
        return errorCode == 599;
    }

    @Override
    public String toString(){
        return describe();
    }

}
