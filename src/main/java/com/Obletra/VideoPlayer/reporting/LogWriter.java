/*
 * Contract for saving one log text and trimming stored logs to a count. Both methods take the
 * Android Context that locates storage, and LoggingService implements it.
 */
package com.Obletra.VideoPlayer.reporting;

import android.content.Context;

public interface LogWriter {
    void saveLog(String logContents, Context context);
    void purgeLogs(int numLogsToKeep, Context context);
}
