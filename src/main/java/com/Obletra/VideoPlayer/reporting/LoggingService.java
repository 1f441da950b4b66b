/*
 * Stores log text as timestamp-named files in the app's private "logs" directory and deletes the
 * oldest files beyond a count. saveLog writes one file per call. purgeLogs lists the directory,
 * passes the files to getOldestLogs to pick them by last-modified time, then deletes them. Both
 * methods resolve the directory through Context.getDir, which creates it if missing.
 */
package com.Obletra.VideoPlayer.reporting;

import android.content.Context;

import com.Obletra.VideoPlayer.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LoggingService implements LogWriter {

    /**
     * Names follow yyyy-MM-dd_HH:mm:ss.txt with one-second resolution. Two saves in the same
     * second produce the same name, and the second replaces the first because FileOutputStream
     * truncates.
     */
    private String createLogFileName() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
        String nowString = formatter.format(now.getTime());

        return nowString + ".txt";
    }

    @Override
    public void purgeLogs(int numLogsToKeep, Context context) {
        File logDirectory = context.getDir("logs", Context.MODE_PRIVATE);

        File[] logFiles = logDirectory.listFiles();
        // Example: with 5 files and numLogsToKeep 3, the 2 oldest are deleted. With 3 or fewer
        // files, nothing is deleted.
        if (numLogsToKeep >= logFiles.length) {
            Logger.debug("LoggingService", "No need to purge logs. numLogsToKeep: " + numLogsToKeep + " number of files in directory: " + logFiles.length);
            return;
        }

        List<File> logsToPurge = getOldestLogs(Arrays.asList(logFiles), numLogsToKeep);

        for (File logFile : logsToPurge) {
            Logger.info("LoggingService", "Purging log: " + logFile.getAbsolutePath() + " numLogsToKeep: " + numLogsToKeep);
            // A failed delete is only logged, and the loop moves on to the next file.
            boolean success = logFile.delete();
            if (!success) {
                Logger.warn("LoggingService", "Purging log failed: " + logFile.getAbsolutePath() + " numLogsToKeep: " + numLogsToKeep);
            }
        }
    }

    @Override
    public void saveLog(String logContents, Context context) {
        try {
            File logDirectory = context.getDir("logs", Context.MODE_PRIVATE);
            String fileName = createLogFileName();
            File logFile = new File(logDirectory, fileName);

            FileOutputStream outputStream = new FileOutputStream(logFile);
            // The writer uses the platform default charset. Closing it in the finally block also
            // closes outputStream.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);

            try {
                outputStreamWriter.write(logContents);
            } finally {
                outputStreamWriter.close();
            }

            Logger.debug("LoggingService","Log file: " + fileName + " saved.");
        } catch (IOException e) {
            Logger.error("LoggingService","File write failed: " + e.toString());
        }
    }

    /**
     * Sorts the given list in place, oldest first, and returns a view of its first size minus
     * numLogsToKeep entries. For example, 5 files with 2 to keep gives the 3 oldest. A keep count
     * above the size makes subList throw, which purgeLogs prevents by returning early.
     */
    public List<File> getOldestLogs(List<File> files, int numLogsToKeep) {

        Collections.sort(files, new Comparator<File>(){
            @Override
            public int compare(File o1, File o2) {
                return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
            }
        });

        int purgeEnd = files.size() - numLogsToKeep;
        return files.subList(0, purgeEnd);
    }
}
