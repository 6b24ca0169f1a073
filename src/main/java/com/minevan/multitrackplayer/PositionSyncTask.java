/*
 * Runs on a background thread while the master track plays: it polls that track's player every
 * delayMilli ms, publishes the position to the UI thread, sends every track back to loopStartMs
 * when an A/B loop end is reached, and realigns drifted tracks at 5000 ms steps of slept time.
 * Track state lives in static fields of MainActivity (tracks, selectedTrack, loop bounds, flags),
 * shared with the UI thread. The owner ends the task by setting stopThread, which the loop checks
 * at the top of each pass. onProgressUpdate code 1 refreshes the seek bar and time label, 2 shows
 * debugText and 0 stops playback.
 */
package com.minevan.multitrackplayer;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

class PositionSyncTask extends AsyncTask<Void, Integer, String> {
    private TrackView track = null;
    int delayMilli     = 20;
    /**
     * Volatile because the UI thread sets it while the background loop reads it.
     */
    volatile boolean stopThread = false;
    int currTrackPos   = -1;
    double currTime    = 0;
    double minDeviation = 100000;
    double deviationSlope = 0;
    int currentMilli    = 0;
    int numSamples      = 0;

    public PositionSyncTask(TrackView track) {
        this.track = track;
        // The poll interval comes from MainActivity.updateIntervalMs, and the 5000 ms test below
        // depends on it through currentMilli.
        delayMilli = MainActivity.updateIntervalMs;
    }

    void resyncTracks() {
        ArrayList<Integer> deviations = new ArrayList<>();
        // The master's position is read once, and every deviation is measured against it; the
        // master's own entry is therefore 0.
        int masterPos = MainActivity.tracks.get(MainActivity.selectedTrack).getCurrentPosition();
        for (int k = 0; k < MainActivity.tracks.size(); k++) {
            int pos = MainActivity.tracks.get(k).getCurrentPosition();
            // Positive means the track is ahead of the master, negative behind.
            int deviation = pos - masterPos;
            deviations.add(deviation);
        }
        // Seek tracks that drifted more than 15 ms from the master track
        if (MainActivity.SYNC) {
            // The master can be at any index; resyncToMaster itself skips it.
            for (int k = 0; k < MainActivity.tracks.size(); k++) {
                try {
                    if (Math.abs(deviations.get(k)) > 15) {
                        // resyncToMaster reads both positions again and repeats the 15 ms test
                        // before seeking.
                        MainActivity.tracks.get(k).resyncToMaster();
                    }
                } catch (Exception ex) {
                }
            }
        }

        // Cleared on every pass, even when debug mode is off.
        MainActivity.debugText = "";
        // Debug view only when user asked for it
        if (MainActivity.debugMode) {
            int row = 0;
            for (int deviation : deviations) {
                row++;
                // Rows count from 1 in track-list order, e.g. "1 0\n2 -23\n".
                MainActivity.debugText += String.valueOf(row) + " " + String.valueOf(deviation) + "\n";
            }
            // Views may only be touched on the UI thread, so code 2 hands the text over to
            // onProgressUpdate.
            publishProgress(2);
        }
    }

    @Override
    protected void onPreExecute(){ }

    @Override
    protected String doInBackground(Void... params) {
        try {
            currTime        = 0;
            minDeviation    = 100000;
            numSamples      = 0;
            deviationSlope  = 0;
        } catch (Exception ex){
            return null;
        }

        while (true) {
            try {
                if (stopThread) return null;
                // The player is read directly, so a throw here reaches the outer catch and ends
                // the task.
                currTrackPos = track.mediaPlayer.getCurrentPosition();
                publishProgress(1);

                // A/B loop: jump back to the loop start once playback reaches the loop end
                if (MainActivity.loopEnabled && MainActivity.loopEndMs > MainActivity.loopStartMs
                        && currTrackPos >= MainActivity.loopEndMs
                        && currTrackPos <= (MainActivity.loopEndMs + (delayMilli * 3))) {
                    // The jump fires only while the position lies between loopEndMs and three poll
                    // intervals past it; with delayMilli 20 and loopEndMs 60000, positions 60000
                    // to 60060 trigger it, and a position already beyond that window plays on.
                    try {
                        for (TrackView trk : MainActivity.tracks) {
                            try {
                                // Each track has its own catch so one failing seek does not stop
                                // the others from looping.
                                trk.seekTo(MainActivity.loopStartMs);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception ex){}
                }

                SystemClock.sleep(delayMilli);

                // Counts slept time in seconds, not playback time.
                currTime     = currTime + delayMilli / 1000.0;
                // The realignment fires only when currentMilli is a multiple of 5000; at 20 ms
                // that is every 250 passes, while at 30 ms the first multiple is 15000, so
                // realignment comes every 15 s.
                currentMilli = currentMilli + delayMilli;

                // Realignment (and, in debug mode, the deviation list) once per 5 s
                if (currentMilli % 5000 == 0 && currentMilli > 0
                        && (MainActivity.debugMode || MainActivity.SYNC)) {
                    resyncTracks();
                }

            } catch (Exception ex){
                // Any exception ends the loop and with it the task.
                break;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            currTime     = 0;
            // Only the counters are reset here; the UI is left as it is.
            minDeviation = 100000;
        } catch (Exception ex){}

    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        TextView label;
        try {
            if (progress[0] == 0) {
                // Code 0 stops playback of the track that owns this task.
                track.stopPlayback();
                return;
            } else if (progress[0] == 1) {
                // An update queued before a stop request can arrive afterwards; returning here
                // keeps it from overwriting the zero position that stopPlayback shows.
                if (stopThread) return;
                if (!MainActivity.FULLSCREEN) {
                    SeekBar positionBar = track.activity.findViewById(R.id.seekbarplayfrontvideo);
                    // Maps the position onto the bar's range; with seekMax 1000, position 30000
                    // and duration 120000 the bar gets 250.
                    positionBar.setProgress((int) (MainActivity.seekMax * ((double) currTrackPos / track.durationMs)));
                }
                label = track.activity.findViewById(R.id.tvcurrentposition);
                // formatTime takes seconds, so the milliseconds are divided by 1000.
                String position = track.formatTime((double) currTrackPos / 1000);
                label.setText(position);
            } else if (progress[0] == 2 && MainActivity.debugMode) {
                // Show deviation list/debug text
                label = track.activity.findViewById(R.id.debugview);
                label.setVisibility(View.VISIBLE);
                label.setText(MainActivity.debugText);
            }
        } catch (Exception ex) {}
    }
}
