/*
 * Builds one mixer strip per audio track: it inflates a layout with mute, solo and volume
 * controls, owns a MediaPlayer for a file path or app asset, and can attach a Visualizer that
 * feeds a LevelMeterView. Tracks share state through MainActivity's static fields: the track list,
 * selectedTrack (the master, chosen in onPrepared as the longest track), the playing flag and the
 * loop bounds. Only the master starts and stops a PositionSyncTask, which polls its position and
 * calls seekTo and resyncToMaster on the other tracks. preparePlayer must run before the playback
 * methods, which all use mediaPlayer, and mute or solo clicks change flags on this and sibling
 * tracks before applyVolume sets the player's gain.
 */
package com.minevan.multitrackplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class TrackView extends LinearLayout {

    int trackIndex    = 0;
    String trackName  = "";
    int volume        = 70;
    String dataPath   = "";
    double currentPosition = 0;
    int durationMs    = 0;
    int seekToMilliOffset = 0;
    MediaPlayer mediaPlayer;
    LevelMeterView levelMeter;
    SeekBar seekBar;
    PositionSyncTask syncTask;
    MainActivity activity = null;
    String assetName = "";

    // Mute/Solo state
    boolean muted            = false;
    boolean soloed           = false;
    /**
     * Remembers that the user muted this track, so ending a solo elsewhere can restore the mute.
     */
    boolean muteBeforeSolo   = false;
    boolean soloWasActive    = false;
    CheckBox muteCheckBox    = null;
    double balance           = 0;

    // Visualizer (RECORD_AUDIO)
    boolean visible = true;
    Visualizer visualizer = null;
    double levelScale = 0;
    byte[] visWaveform     = null;
    byte[] visFftBytes     = null;

    /**
     * A single result object that getMeasurementPeakRms fills on each capture, so no object is
     * allocated per update.
     */
    Visualizer.MeasurementPeakRms peak = new Visualizer.MeasurementPeakRms();

    Context context;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    public TrackView(Context context, int num, String name) {
        super(context);
        trackIndex = num;
        trackName = name;
        // The context must be a MainActivity; any other context makes this cast throw from the
        // constructor.
        activity = (MainActivity)context;
        // trackName is set before inflating because the layout's label shows it, and inflateLayout
        // uses its parameter since the context field is assigned only afterwards.
        inflateLayout(context);
        this.context = context;
    }

    public TrackView(Context context, int num, String assetName, String name) {
        super(context);
        trackIndex = num;
        trackName = name;
        // assetName is stored before inflating, in the same order as trackName, so it is set
        // before anything else reads it.
        this.assetName = assetName;
        activity = (MainActivity)context;
        inflateLayout(context);
        this.context = context;
    }

    // -------------------------------------------------------------------------
    // Pitch helpers
    // -------------------------------------------------------------------------

    /**
     * Converts a pitch-shift value in semitones to a PlaybackParams pitch ratio
     * (factor 1.05946 per semitone).
     */
    static float semitoneToRatio(int semitones) {
        // 1.05946 is close to the twelfth root of two, so +12 semitones gives about 2.0 and -12
        // about 0.5.
        return (float) Math.pow(1.05946, semitones);
    }

    // -------------------------------------------------------------------------
    // Resync
    // -------------------------------------------------------------------------

    void resyncToMaster() {
        try {
            // The master is never moved; other tracks are sought to it when they differ by more
            // than 15 ms, the same limit PositionSyncTask uses.
            if (trackIndex != MainActivity.selectedTrack) {
                // A selectedTrack outside the list throws here, and the catch leaves the track
                // where it is.
                int masterPos = MainActivity.tracks.get(MainActivity.selectedTrack).getCurrentPosition();
                if (Math.abs(masterPos - getCurrentPosition()) > 15) {
                    seekTo(masterPos);
                }
            }
        } catch (Exception e) {}
    }

    // -------------------------------------------------------------------------
    // Mute/Solo UI update
    // -------------------------------------------------------------------------

    void updateMuteSoloButtons() {
        try {
            Button muteButton = findViewById(R.id.mute_button);
            Button soloButton = findViewById(R.id.solo_button);
            // Colours: red mute when only muted, green solo when only soloed, both grey otherwise.
            if (muted && !soloed) {
                muteButton.setBackgroundColor(Color.parseColor("#da1212"));
                soloButton.setBackgroundColor(Color.parseColor("#888888"));
            } else if (muted && soloed) {
                muteButton.setBackgroundColor(Color.parseColor("#888888"));
                soloButton.setBackgroundColor(Color.parseColor("#888888"));
            } else if (!muted && soloed) {
                muteButton.setBackgroundColor(Color.parseColor("#888888"));
                soloButton.setBackgroundColor(Color.parseColor("#0e951b"));
            } else {
                muteButton.setBackgroundColor(Color.parseColor("#888888"));
                soloButton.setBackgroundColor(Color.parseColor("#888888"));
            }
        } catch (Exception ex) {}
    }

    // -------------------------------------------------------------------------
    // Player preparation
    // -------------------------------------------------------------------------

    void preparePlayer(boolean build, boolean fromAssets) {
        try {
            // Each call replaces mediaPlayer with a new instance; the listeners are set before
            // prepareAsync so the prepared callback cannot be missed.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        // Completion of the other tracks is ignored; only the master ends the sync
                        // task and resets the shared position UI.
                        if (trackIndex == MainActivity.selectedTrack) {
                            try { syncTask.stopThread = true; } catch (Exception ex) {}
                            syncTask = null;
                            // Clearing playing also makes a pending delayed start in startPlayback
                            // return without creating a task.
                            MainActivity.playing = false;
                            activity.updatePlayIcon();

                            SeekBar positionBar = activity.findViewById(R.id.seekbarplayfrontvideo);
                            positionBar.setProgress(0);
                            TextView positionLabel = activity.findViewById(R.id.tvcurrentposition);
                            positionLabel.setText(formatTime(0));
                        }
                    } catch (Exception ex) {}
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // onPrepared runs once per track, in whatever order the players finish
                        // preparing, so that order decides the master.
                        durationMs = mp.getDuration();
                        TextView lengthLabel = activity.findViewById(R.id.tvmedialength);
                        String length = formatTime((double) durationMs / 1000);
                        //Get current position
                        TextView positionLabel = activity.findViewById(R.id.tvcurrentposition);
                        String position = formatTime(getCurrentPosition());
                        positionLabel.setText(position);
                        //Set master track - one with maximum length
                        try {
                            // Using >= lets the last prepared of equal lengths win; for durations
                            // 180000, 200000 and 200000 prepared in that order the third becomes
                            // master, and a shorter track prepared later never takes over.
                            if (durationMs >= MainActivity.MasterTrackDuration) {
                                MainActivity.MasterTrackDuration = durationMs;
                                MainActivity.selectedTrack = trackIndex;
                            }
                        } catch (Exception ex){}
                        // The length label and the loop markers (0→durationMs) follow the master track.
                        if (trackIndex == MainActivity.selectedTrack) {
                            // A track that was master earlier and later lost that role has already
                            // set these values; the new master overwrites them.
                            lengthLabel.setText(length);
                            MainActivity.loopStartMs = 0;
                            MainActivity.loopEndMs   = durationMs;
                            activity.positionStartMarker(MainActivity.loopStartMs);
                            activity.positionEndMarker(MainActivity.loopEndMs);
                        }
                    } catch (Exception ex) {}
                    try{
                        // The visualizer needs RECORD_AUDIO and is only attached while level
                        // indicators are shown.
                        if (MainActivity.showIndicators && activity.ensurePermission("RECORD_AUDIO", false, false)) {
                            setupVisualizer(mp);     //Visualizer -> RECORD_AUDIO
                        }
                    } catch (Exception ex) {}
                }
            });

            if (!fromAssets) {
                mediaPlayer.setDataSource(dataPath);
            } else {
                // Assets are opened as a descriptor with offset and length because an asset is a
                // slice of a larger file.
                AssetFileDescriptor afd = activity.getAssets().openFd(assetName);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once setDataSource has returned, since the player
                // keeps its own reference.
                afd.close();
            }
            // Preparation is asynchronous, so durationMs stays 0 and no master is chosen until
            // onPrepared runs.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure in creating, opening or preparing is reported as a toast, and
            // mediaPlayer keeps the new, unprepared instance.
            activity.showToast("Track " + trackName + " could not be opened.");
        }
    }

    // -------------------------------------------------------------------------
    // Playback control
    // -------------------------------------------------------------------------

    void pausePlayback() {
        try {
            // The player keeps its position for the next start; only the master has a sync task to
            // end.
            mediaPlayer.pause();
            if (trackIndex == MainActivity.selectedTrack) {
                try { syncTask.stopThread = true; } catch (Exception ex) {}
                syncTask = null;
            }
        } catch(Exception ex2){}
    }

    /**
     * Example: 3725.5 s gives hours 1, minutes 2, seconds 5, milliseconds 500, formatted
     * "1:02:05.500" when showMillis is set; 65.25 gives "1:05.250", 65.0 gives "1:05" and 0 gives
     * "0:00".
     */
    String formatTime(double seconds) {
        int hours = (int)(seconds/3600);
        double rest = seconds - (hours*3600);
        // The cast binds before the division, so this is whole-number division of the remaining
        // seconds.
        int min   = (int)rest/60;
        rest      = rest - (min*60);
        int sec   = (int)rest;
        String formatted = "0";

        try {
            int milliSeconds = (int)((rest - sec) * 1000);
            String msec, sec2, hour2, min2;
            hour2 = (hours > 0) ? String.valueOf(hours) + ":" : "";
            min2  = (min >= 0) ? String.valueOf(min) + ":" : "";
            if (hours > 0) {
                // Minutes get a leading zero only when an hour part is shown.
                min2 = "00" + min2;
                min2 = min2.substring(min2.length()-3);
            }
            sec2  = String.valueOf(sec);
            if (min >= 0) {
                sec2 = "00" + sec2;
                sec2 = sec2.substring(sec2.length()-2);
            }
            String strMilli = "000" + String.valueOf(milliSeconds);
            // Zero milliseconds leave out the fraction entirely instead of showing ".000".
            msec  = (milliSeconds > 0) ? "." + strMilli.substring(strMilli.length()-3) : "";
            formatted = hour2 + min2 + sec2 + (MainActivity.showMillis ? msec : "");
        } catch (Exception e){
            formatted = "0";
        }
        return formatted;
    }

    void setPitch(float pitch) {
        // PlaybackParams needs API 23; on older devices the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams pp = new PlaybackParams();
            pp.setPitch(pitch);
            mediaPlayer.setPlaybackParams(pp);
            // Pausing again whenever MainActivity.playing is false keeps a stopped track stopped
            // after the parameter change.
            if (!MainActivity.playing) mediaPlayer.pause();
        }
    }

    int getCurrentPosition(){
        try {
            // A throw, for example when mediaPlayer is still null before preparePlayer, yields 0.
            return mediaPlayer.getCurrentPosition();
        } catch (Exception ex) {}
        return 0;
    }

    void setPlaybackSpeed(float speed) {
        // Same API 23 guard and re-pause as setPitch, applied to speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams pp = new PlaybackParams();
            pp.setSpeed(speed);
            mediaPlayer.setPlaybackParams(pp);
            if (!MainActivity.playing) mediaPlayer.pause();
        }
    }

    void applyVolume() {
        try {
            // Solo takes priority over mute; otherwise a muted track is silent and any other plays
            // at its fader level, so volume 70 becomes 0.7 on both channels.
            if (soloed) {
                mediaPlayer.setVolume(volume / 100f, volume / 100f);
                return;
            }
            if (muted) {
                mediaPlayer.setVolume(0f, 0f);
                return;
            }
            mediaPlayer.setVolume(volume / 100f, volume / 100f);
        } catch (Exception ex) {}
    }

    void startPlayback(boolean restart) {
        // Every track's player starts here; only the master goes on to manage the sync task.
        mediaPlayer.start();
        if(trackIndex == MainActivity.selectedTrack) {
            // Only the master track drives the position/sync task
            try {
                // A task from an earlier start is stopped right away, so none keeps polling during
                // the delay.
                syncTask.stopThread = true;
                syncTask = null;
            } catch (Exception ex) {

            }
            // restart selects resumeDelay instead of startDelay as the wait before
            // polling begins.
            int delay = MainActivity.startDelay;
            if (restart) delay = MainActivity.resumeDelay;
            // A Handler created this way posts to the calling thread's Looper, so this must run on
            // the UI thread or another Looper thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // A pause or stop within the delay leaves no task, and a task from an earlier
                    // play within the delay is ended first.
                    if (!MainActivity.playing) return;
                    try { syncTask.stopThread = true; } catch (Exception ex) {}
                    syncTask = new PositionSyncTask(TrackView.this);
                    // From Honeycomb on, execute runs tasks one at a time on a shared serial
                    // executor; the thread pool keeps this endless loop from blocking other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        syncTask.execute();
                    }
                }
            }, delay);
        }
        // Get Start time of tracks
        if (MainActivity.debugMode) {
            // The start time is recorded only for the master, and only in debug mode.
            Long tsStart = System.currentTimeMillis();
            if (trackIndex == MainActivity.selectedTrack) MainActivity.timestamp = tsStart;
        }
    }

    void stopPlayback() {
        try {
            // Stop pauses the player; only the bar and the label are reset to zero, and the player
            // itself is not sought back.
            mediaPlayer.pause();
            if (trackIndex == MainActivity.selectedTrack) {
                try {
                    syncTask.stopThread = true;
                } catch (Exception ex) {
                }
                syncTask = null;

                SeekBar positionBar = activity.findViewById(R.id.seekbarplayfrontvideo);
                positionBar.setProgress(0);
                TextView positionLabel = activity.findViewById(R.id.tvcurrentposition);
                positionLabel.setText(formatTime(0));
            }
        } catch (Exception ex) {}
    }

    // -------------------------------------------------------------------------
    // Layout inflation
    // -------------------------------------------------------------------------

    void inflateLayout(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating into this view makes the layout's buttons and fader reachable through this
            // view's findViewById.
            inflater.inflate(R.layout.track, this);

            TextView faderLabel = findViewById(R.id.tvfaderlead);
            faderLabel.setText(trackName);

            Button muteButton = findViewById(R.id.mute_button);

            // Mute toggle
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A mute click changes only this track's flags; the other strips are redrawn
                    // so their buttons reflect the shared state.
                    if (muted) {
                        // Second click: Mute -> Unmute
                        muteBeforeSolo = false;
                        muted = false;
                        updateMuteSoloButtons();
                        for (TrackView t : MainActivity.tracks) {
                            try {
                                if(t.trackIndex != trackIndex) {
                                    t.updateMuteSoloButtons();
                                }
                            } catch (Exception ex) {}
                        }
                    } else {
                        // First click: Mute (button turns red)
                        muteBeforeSolo = true;
                        // Muting also clears this track's solo; tracks muted by that solo stay
                        // muted.
                        muted = true;
                        soloed = false;
                        updateMuteSoloButtons();
                        for (TrackView t : MainActivity.tracks) {
                            try {
                                if(t.trackIndex != trackIndex) {
                                    t.updateMuteSoloButtons();
                                }
                            } catch (Exception ex) {}
                        }
                    }
                    // Runs after the flags change so the gain follows the new state.
                    applyVolume();
                }
            });

            Button soloButton = findViewById(R.id.solo_button);

            // Solo toggle
            soloButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (soloed) {
                        // Second click: Solo -> Unsolo
                        soloed = false;
                        soloWasActive = false;
                        muted = false;
                        // The unsoloed track returns to whatever mute the user had set before.
                        if(muteBeforeSolo) muted = true;
                        updateMuteSoloButtons();
                        // Counts the solos still active; this track was already cleared above, so
                        // it is not included.
                        int cntSolo = 0;
                        for (TrackView t : MainActivity.tracks) {
                            try {
                                if (t.soloed) cntSolo = cntSolo + 1;
                            } catch (Exception ex) {}
                        }
                        // With no solo left, each other track returns to its own pre-solo mute;
                        // with A soloed and B user-muted, unsoloing A leaves B muted and C
                        // audible.
                        if (cntSolo == 0) {
                            for (TrackView t : MainActivity.tracks) {
                                try {
                                    if(t.trackIndex != trackIndex) {
                                        if(t.muteBeforeSolo) {
                                            t.muted = true;
                                        } else {
                                            t.muted = false;
                                        }
                                        t.applyVolume();
                                        t.updateMuteSoloButtons();
                                    }
                                } catch (Exception ex) {}
                            }
                        } else {
                            // other tracks are still soloed: keep this one muted
                            muted = true;
                            updateMuteSoloButtons();
                        }
                    } else {
                        // First click: Solo (button turns green)
                        soloed = true;
                        soloWasActive = true;
                        muted = false;
                        updateMuteSoloButtons();
                        // push muting out through other tracks
                        for (TrackView t : MainActivity.tracks) {
                            try {
                                // Tracks that are already soloed are skipped, so several can be
                                // soloed together: soloing A then B leaves A and B audible and C
                                // muted.
                                if (t.trackIndex != trackIndex && !t.soloed) {
                                    t.soloed = false;
                                    t.muted = true;
                                    t.applyVolume();
                                    t.updateMuteSoloButtons();
                                }
                            } catch (Exception ex) {}
                        }
                    }
                    // Sets this track's gain after its own flags change; sibling tracks were
                    // updated inside the loops.
                    applyVolume();
                }
            });

            // ── Fader ──────────────────────────────────────────────────────────
            seekBar = findViewById(R.id.seekbarlead);
            // Replaces the plain name set earlier with the fader's starting percent and the name.
            faderLabel.setText(String.valueOf(seekBar.getProgress()) + "%  " + trackName);
            // The starting volume comes from the layout's fader, replacing the field's default of
            // 70.
            volume = seekBar.getProgress();

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        volume = progress;
                        faderLabel.setText(String.valueOf(progress) + "%  " + trackName);
                        // Fader moves go through applyVolume, so a muted track stays silent while
                        // its level changes.
                        applyVolume();
                    } catch (Exception ex) {}
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        } catch (Exception ex) {}

        // Level indicator
        try {
            // A meter is created only when indicators are enabled and the permission check passes;
            // otherwise levelMeter stays null, and updateLevel's later throw is caught.
            if (MainActivity.showIndicators && activity.ensurePermission("RECORD_AUDIO", false, false)) {
                levelMeter = new LevelMeterView(activity);
                // 100 matches the 0..100 scale that updateLevel produces, and 5 is the same floor
                // that updateLevel applies.
                levelMeter.maxLevel = 100;
                levelMeter.level = 5;
                ((LinearLayout) findViewById(R.id.indicator)).addView(levelMeter);
            }
        } catch (Exception e) {}
    }

    // -------------------------------------------------------------------------
    // Visualizer
    // -------------------------------------------------------------------------

    public void setupVisualizer(MediaPlayer mp) {
        //Visualizer -> RECORD_AUDIO
        try {
            // The visualizer is bound to this player's audio session, so it measures this track
            // alone.
            visualizer = new Visualizer(mp.getAudioSessionId());
            visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
            // Uses the largest capture size the device supports.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Peak/RMS measurement must be on for getMeasurementPeakRms in updateLevel to return
            // values.
            visualizer.setMeasurementMode(Visualizer.MEASUREMENT_MODE_PEAK_RMS);
            Visualizer.OnDataCaptureListener visualizerListener = new Visualizer.OnDataCaptureListener() {
                @Override
                public void onFftDataCapture(Visualizer v, byte[] fftBytes, int samplingRate) {
                }

                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                    // The waveform bytes themselves go unused; the callback serves as a timer for
                    // reading the RMS.
                    updateLevel(bytes);
                }
            };
            // The rate is given in millihertz and set to one twentieth of the maximum; waveform
            // capture is on and FFT capture off.
            visualizer.setDataCaptureListener(visualizerListener, Visualizer.getMaxCaptureRate() / 20, true, false);
            visualizer.setEnabled(true);
        } catch (Exception ex) { }
    }

    // -------------------------------------------------------------------------
    // Seek
    // -------------------------------------------------------------------------

    void seekTo(int startOffsetInMs) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // SEEK_CLOSEST (API 26) lands on the exact requested time instead of a nearby sync
                // frame, which the 15 ms realignment relies on.
                mediaPlayer.seekTo(startOffsetInMs, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(startOffsetInMs);
            }
        } catch (Exception e) { }
    }

    public void updateLevel(byte[] waveform) {
        int rms;
        LevelMeterView meter;
        try {
            // A return of 0 means success; any other result sets rms to 0.
            if (visualizer.getMeasurementPeakRms(peak) == 0) {
                rms = peak.mRms;
            } else {
                rms = 0;
            }
            // Copied inside the try; if no meter was created, the null throws in the next block
            // and is caught there.
            meter = levelMeter;
        } catch (Exception ex) {
            return;
        }
        // RMS in millibels (-9600..0) mapped to 0..100
        int levelView = (9600 + rms);
        // Example: rms -4800 mB gives (9600 - 4800) * 100 / 9600 = 50; -9600 gives 0 and 0 gives
        // 100.
        levelView = (int) (levelView * 100d / 9600);
        try {
            meter.level = levelView;
            // Levels below 5 show as 5 and those above 100 as 100, so the bar never vanishes or
            // overruns.
            if (levelView < 5) {
                meter.level = 5;
            } else {
                if (levelView > 100) {
                    meter.level = 100;
                }
            }

            // Redraws the meter with the new level; this view is invalidated as well.
            meter.invalidate();
            invalidate();
        } catch (Exception ex) {
        }
    }
}
