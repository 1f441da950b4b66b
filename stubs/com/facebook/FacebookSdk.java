// Stand-in for the Facebook SDK FacebookSdk: c(behavior) = addLoggingBehavior, kept in loggingBehaviors.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {
    public static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void c(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
