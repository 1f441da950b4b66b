// Stand-in for play-services Status: a status code, 0 is success.
package com.google.android.gms.common.api;

public class Status {
    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
