/*
 * Drives the launched app through its menu, seek bar and spinners, then checks each track's
 * MediaPlayer shadow, the position label and MainActivity's static fields. Two shadows are swapped
 * in via @Config: RealSleepClock lets the position task's SystemClock.sleep take real time and
 * move the paused Robolectric clock, and RecordingMediaPlayer keeps the PlaybackParams that the
 * pitch and speed test reads. Most tests start from launch() or playing(). endPositionTasks runs
 * after each test because MainActivity.tracks is static, so a live task would otherwise carry into
 * the next test.
 */
package com.minevan.multitrackplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Jobs 5 to 10 and 16: play, pause, stop, seek, the A/B loop, pitch, speed, leaving the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TransportTest.RealSleepClock.class, TransportTest.RecordingMediaPlayer.class})
public class TransportTest {

    /** SystemClock.sleep that really waits, so PositionSyncTask polls at its own pace. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        /**
         * Under the paused clock, uptime moves only when something advances it, so this override
         * is what makes time pass while a track plays.
         */
        @Implementation
        protected static void sleep(long ms) {
            // The real wait keeps the task's polls spaced in wall time while the test thread waits
            // in playFor.
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the clock still advances by the full ms, so
                // an interrupted sleep counts as a whole one.
                Thread.currentThread().interrupt();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        }
    }

    /** Robolectric's MediaPlayer drops PlaybackParams: this one keeps the last it was given. */
    @Implements(MediaPlayer.class)
    public static class RecordingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Null until setPlaybackParams is first called on this player.
         */
        PlaybackParams params;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    static ShadowMediaPlayer player(int track) {
        // Reads the static track list, so it sees the players of the activity launched last.
        return shadowOf(MainActivity.tracks.get(track).mediaPlayer);
    }

    static TrackView master() {
        // In the three-track folder below, this is index 2, the file written with the most frames.
        return MainActivity.tracks.get(MainActivity.selectedTrack);
    }

    static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvcurrentposition)).getText().toString();
    }

    /** Waits while the position task's sleeps move the clock on by ms. */
    static void playFor(long ms) throws InterruptedException {
        // Thread.sleep does not advance the paused clock, so this loop ends only when the position
        // task's sleeps have moved uptime past until; with no task running, it would not end.
        long until = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < until) Thread.sleep(10);
    }

    /** Plays and waits until the tracks are realigned and the position task runs. */
    static MainActivity playing() {
        MainActivity activity = TestSupport.launch();
        shadowOf(activity).clickMenuItem(R.id.play);
        TestSupport.idle(1100);
        return activity;
    }

    /** Ends every track's position task, so no poller outlives the test that started it. */
    @After
    public void endPositionTasks() throws Exception {
        for (TrackView track : MainActivity.tracks) {
            PositionSyncTask task = track.syncTask;
            if (task == null) continue;
            task.stopThread = true;
            // If a task has not ended within 5 seconds, get throws and the test fails.
            task.get(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void playStartsEveryTrackAndPauseStopsThem() throws Exception {
        MainActivity activity = TestSupport.launch();
        shadowOf(activity).clickMenuItem(R.id.play);
        assertEquals("Pause", activity.optionsMenu.findItem(R.id.play).getTitle().toString());
        for (int i = 0; i < 5; i++) {
            // The volume is 0 right after start and reads 0.7 only after the looper has run the
            // 1100 ms below.
            assertTrue(player(i).getState() == ShadowMediaPlayer.State.STARTED);
            assertEquals(0f, player(i).getLeftVolume(), 0f);
        }
        TestSupport.idle(1100);
        for (int i = 0; i < 5; i++) assertEquals(0.7f, player(i).getLeftVolume(), 0.001f);
        playFor(300);
        TestSupport.idle(0);
        SeekBar bar = activity.findViewById(R.id.seekbarplayfrontvideo);
        // Integer arithmetic: with a seekMax of 1000 and a 10 000 ms master, the bound is 100, so
        // progress must stand past the first second.
        assertTrue(bar.getProgress() > MainActivity.seekMax * 1000 / master().durationMs);
        assertEquals("0:01", label(activity));

        shadowOf(activity).clickMenuItem(R.id.play);
        assertEquals("Play", activity.optionsMenu.findItem(R.id.play).getTitle().toString());
        for (int i = 0; i < 5; i++) assertFalse(MainActivity.tracks.get(i).mediaPlayer.isPlaying());
    }

    @Test
    public void pausingWithinTheStartDelayLeavesOnePositionTaskAtMost() {
        MainActivity activity = TestSupport.launch();
        shadowOf(activity).clickMenuItem(R.id.play);
        // Pause lands inside the start delay, so no task may begin once the delay runs out.
        shadowOf(activity).clickMenuItem(R.id.play);
        TestSupport.idle(1100);
        assertNull(master().syncTask);

        shadowOf(activity).clickMenuItem(R.id.play);
        shadowOf(activity).clickMenuItem(R.id.play);
        TestSupport.idle(300);
        // Play, pause, play with 300 ms between: the tasks of both starts may not both stay live.
        shadowOf(activity).clickMenuItem(R.id.play);
        TestSupport.idle(200);
        PositionSyncTask first = master().syncTask;
        TestSupport.idle(300);
        // By 500 ms after the last press, the task seen at 200 ms has been told to stop and
        // another has taken its place.
        assertTrue(first.stopThread);
        assertNotSame(first, master().syncTask);
    }

    @Test
    public void playbackRealignsEveryTrackThatDriftsFromTheMaster() throws Exception {
        File folder = FolderTest.songFolder("Long");
        // Three silent WAVs of growing length, so the tracks end at different times.
        for (int i = 0; i < 3; i++) FolderTest.silentWav(new File(folder, i + ".wav"), 8000 * (8 + i));
        FolderTest.prefs().edit().putString("lastopenproject", folder.getAbsolutePath()).commit();
        playing();
        assertEquals(2, MainActivity.selectedTrack);
        // Sends track 0 back to the start while the others keep playing, making it drift from the
        // master.
        MainActivity.tracks.get(0).seekTo(0);
        TestSupport.idle(0);
        playFor(5100);
        // The task's seek completes when the main looper next runs, so track 0 trails the master
        // by the time since the realignment, not by the second it had drifted.
        TestSupport.idle(0);
        // A 500 ms tolerance covers the time between the realignment and this read.
        assertEquals(master().getCurrentPosition(), MainActivity.tracks.get(0).getCurrentPosition(), 500);
    }

    @Test
    public void playWithNoTracksAsksForAMultitrack() throws Exception {
        File empty = FolderTest.songFolder("Empty");
        FolderTest.prefs().edit().putString("lastopenproject", empty.getAbsolutePath()).commit();
        MainActivity activity = TestSupport.launch();
        shadowOf(activity).clickMenuItem(R.id.play);
        assertEquals("Load multitrack from Menu - Open multitrack.", ShadowToast.getTextOfLatestToast());
        // The press must not leave the static playing flag set.
        assertFalse(MainActivity.playing);
    }

    @Test
    public void stopPausesEveryTrackAtTheStart() {
        MainActivity activity = playing();
        shadowOf(activity).clickMenuItem(R.id.stop);
        TestSupport.idle(0);
        for (int i = 0; i < 5; i++) {
            assertFalse(MainActivity.tracks.get(i).mediaPlayer.isPlaying());
            // Stop leaves each track paused at 0, not merely paused where it was.
            assertEquals(0, MainActivity.tracks.get(i).getCurrentPosition());
        }
        assertEquals("0:00", label(activity));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbarplayfrontvideo)).getProgress());
        assertEquals("Play", activity.optionsMenu.findItem(R.id.play).getTitle().toString());
    }

    @Test
    public void releasingTheBarSeeksEveryTrackPlayingOrNot() {
        MainActivity activity = TestSupport.launch();
        SeekBar bar = activity.findViewById(R.id.seekbarplayfrontvideo);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        int quarter = master().durationMs / 4;
        drag.onStartTrackingTouch(bar);
        // While a touch is tracked, moving the bar only updates the label; the players are seeked
        // on release.
        bar.setProgress(MainActivity.seekMax / 4);
        assertEquals(activity.formatTime(quarter / 1000d), label(activity));
        drag.onStopTrackingTouch(bar);
        TestSupport.idle(0);
        // Exact equality holds because seekMax / 4 maps back to durationMs / 4 for these files.
        for (int i = 0; i < 5; i++) assertEquals(quarter, MainActivity.tracks.get(i).getCurrentPosition());

        shadowOf(activity).clickMenuItem(R.id.play);
        TestSupport.idle(1100);
        drag.onStartTrackingTouch(bar);
        bar.setProgress(MainActivity.seekMax / 2);
        drag.onStopTrackingTouch(bar);
        TestSupport.idle(0);
        for (int i = 0; i < 5; i++) {
            assertEquals(master().durationMs / 2, MainActivity.tracks.get(i).getCurrentPosition());
            // A seek during playback must leave each track playing.
            assertTrue(MainActivity.tracks.get(i).mediaPlayer.isPlaying());
        }
    }

    @Test
    public void theLoopSendsEveryTrackBackToItsStart() throws Exception {
        MainActivity activity = playing();
        View startMarker = activity.findViewById(R.id.markerstart);
        // Set start and set end stay disabled until the loop is turned on.
        assertFalse(activity.optionsMenu.findItem(R.id.setstart).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.loop);
        assertTrue(activity.optionsMenu.findItem(R.id.setstart).isEnabled());
        assertTrue(activity.optionsMenu.findItem(R.id.setend).isEnabled());
        assertEquals(View.VISIBLE, startMarker.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.markerend).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.setstart);
        int start = MainActivity.loopStartMs;
        // playing() ran at least a second, so the start mark cannot be 0.
        assertTrue(start >= 1000);
        // The marker's left margin is the start's share of the master's length times markerRange,
        // plus 30: a start of 1100 ms in 10 000 ms with a range of 500 gives 55 + 30 = 85.
        assertEquals((int) ((double) start / master().durationMs * MainActivity.markerRange) + 30,
                ((FrameLayout.LayoutParams) startMarker.getLayoutParams()).leftMargin);
        playFor(300);
        shadowOf(activity).clickMenuItem(R.id.setend);
        int end = MainActivity.loopEndMs;
        assertTrue(end >= start + 300);
        // Plays 300 ms past the loop's end, long enough for one jump back.
        playFor(end - start + 300);
        for (int i = 0; i < 5; i++) {
            int position = MainActivity.tracks.get(i).getCurrentPosition();
            // After the jump each track must lie between start and end, with 100 ms of slack past
            // the end.
            assertTrue("track " + i + " at " + position, position >= start && position < end + 100);
        }
    }

    @Test
    public void pitchAndSpeedReachEveryTrack() {
        MainActivity activity = TestSupport.launch();
        Spinner pitch = activity.findViewById(R.id.pitch_spinner);
        Spinner speed = activity.findViewById(R.id.speed_spinner);
        // Item 14 reads "2", two semitones, so each player's pitch is 1.05946 squared, about
        // 1.1225.
        pitch.setSelection(14);
        TestSupport.idle(0);
        assertEquals("2", pitch.getSelectedItem());
        for (TrackView track : MainActivity.tracks) {
            RecordingMediaPlayer player = Shadow.extract(track.mediaPlayer);
            assertEquals(Math.pow(1.05946, 2), player.params.getPitch(), 1e-5);
        }
        // The spinner's background turns to this colour once a value is picked.
        assertEquals(0xffda1212, ((ColorDrawable) pitch.getBackground()).getColor());

        speed.setSelection(4);
        TestSupport.idle(0);
        assertEquals("1.5x", speed.getSelectedItem());
        for (TrackView track : MainActivity.tracks) {
            RecordingMediaPlayer player = Shadow.extract(track.mediaPlayer);
            // Compared with no tolerance: the chosen speed reaches each player unchanged.
            assertEquals(1.5f, player.params.getSpeed(), 0f);
        }
        assertEquals(0xffda1212, ((ColorDrawable) speed.getBackground()).getColor());
    }

    @Test
    public void leavingTheAppPausesUnlessBackgroundPlayIsOn() {
        playing();
        // Drives onPause as leaving the app would.
        TestSupport.controller.pause();
        assertFalse(MainActivity.playing);
        assertFalse(master().mediaPlayer.isPlaying());

        // The second launch reads the background-play preference, so playback must survive
        // onPause.
        FolderTest.prefs().edit().putBoolean("backgroundplay", true).commit();
        playing();
        TestSupport.controller.pause();
        assertTrue(MainActivity.playing);
        assertTrue(master().mediaPlayer.isPlaying());
    }
}
