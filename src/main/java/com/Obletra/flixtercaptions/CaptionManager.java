package com.Obletra.flixtercaptions;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a WebVTT or SRT caption file and shows each cue's text, one row per caption view, while
 * the position lies inside the cue. The position is polled every 200 ms on the main looper until
 * stopCaptions.
 */
public class CaptionManager {

    public WindowManager windowManager;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AsyncTask<String, Void, List<Cue>> loader;
    private Runnable poller;
    private CaptionView[] captionViews;

    public void showCaptions(final PositionProvider positionProvider, final CaptionView[] views, String url) {
        stopCaptions();
        captionViews = views;

        loader = new AsyncTask<String, Void, List<Cue>>() {
            @Override
            protected List<Cue> doInBackground(String... urls) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(urls[0]).openStream(), "UTF-8"));
                    try {
                        return parse(reader);
                    } finally {
                        reader.close();
                    }
                } catch (Exception e) {
                    Log.e("CaptionManager", "Unable to load captions from " + urls[0] + ": " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Cue> cues) {
                if (cues != null) {
                    startPolling(positionProvider, views, cues);
                }
            }
        };
        loader.execute(url);
    }

    public void stopCaptions() {
        if (loader != null) {
            loader.cancel(true);
            loader = null;
        }
        if (poller != null) {
            handler.removeCallbacks(poller);
            poller = null;
        }
        if (captionViews != null) {
            show(captionViews, null);
            captionViews = null;
        }
    }

    private void startPolling(final PositionProvider positionProvider, final CaptionView[] views, final List<Cue> cues) {
        if (views.length > 0) {
            ((View) views[0].getParent()).setVisibility(View.VISIBLE);
        }

        poller = new Runnable() {
            private Cue shown;

            @Override
            public void run() {
                int position = positionProvider.getCurrentPosition();
                Cue current = null;
                for (Cue cue : cues) {
                    if (position >= cue.start && position < cue.end) {
                        current = cue;
                        break;
                    }
                }
                if (current != shown) {
                    shown = current;
                    show(views, current);
                }
                handler.postDelayed(this, 200);
            }
        };
        handler.post(poller);
    }

    /**
     * Hides every view, then fills them with the cue's rows; rows beyond the views are dropped.
     */
    private static void show(CaptionView[] views, Cue cue) {
        for (CaptionView view : views) {
            view.setVisibility(View.INVISIBLE);
        }
        if (cue == null) {
            return;
        }
        String[] rows = cue.text.split("\n");
        for (int i = 0; i < rows.length && i < views.length; i++) {
            views[i].setText(rows[i]);
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * A cue starts at a "start --> end" line and takes the text lines up to the next blank line.
     * Header, note and SRT number lines outside a cue are skipped.
     */
    static List<Cue> parse(BufferedReader reader) throws java.io.IOException {
        List<Cue> cues = new ArrayList<>();
        Cue cue = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.contains("-->")) {
                String[] times = line.split("-->");
                cue = new Cue(parseTime(times[0]), parseTime(times[1]));
                cues.add(cue);
            } else if (line.isEmpty()) {
                cue = null;
            } else if (cue != null) {
                String text = line.replaceAll("<[^>]*>", "");
                cue.text = cue.text.isEmpty() ? text : cue.text + "\n" + text;
            }
        }
        return cues;
    }

    /**
     * "hh:mm:ss.mmm", "mm:ss.mmm" or SRT's "hh:mm:ss,mmm" in milliseconds; cue settings after the
     * time are ignored.
     */
    private static int parseTime(String time) {
        String[] parts = time.trim().split("\\s+")[0].replace(',', '.').split(":");
        int minutes = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            minutes = minutes * 60 + Integer.parseInt(parts[i]);
        }
        return minutes * 60000 + (int) Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000);
    }

    static class Cue {
        final int start;
        final int end;
        String text = "";

        Cue(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
