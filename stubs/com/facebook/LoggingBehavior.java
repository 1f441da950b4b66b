// Stand-in for the Facebook SDK LoggingBehavior.
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
