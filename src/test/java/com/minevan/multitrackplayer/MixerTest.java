/*
 * Tests each TrackView's fader, Mute and Solo buttons, and the menu's Mute all and Unmute all
 * items, on the five demo rows. A row's volume is read as the left volume of its MediaPlayer's
 * shadow, and a button's state is read from its ColorDrawable background colour. Rows come from
 * the static MainActivity.tracks list, so each test launches first.
 */
package com.minevan.multitrackplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 to 13: a row's fader, Mute and Solo, and the Mute all / Unmute all items. */
@RunWith(RobolectricTestRunner.class)
public class MixerTest {
    /**
     * ARGB colours with full alpha: RED marks an active mute, GREEN an active solo, and GREY a
     * button that is off.
     */
    static final int RED = 0xffda1212, GREEN = 0xff0e951b, GREY = 0xff888888;

    static TrackView row(int i) {
        return MainActivity.tracks.get(i);
    }

    static float volume(int i) {
        return shadowOf(row(i).mediaPlayer).getLeftVolume();
    }

    static int colour(int i, int button) {
        // Expects the background to be a plain ColorDrawable; any other drawable would throw
        // ClassCastException.
        return ((ColorDrawable) row(i).findViewById(button).getBackground()).getColor();
    }

    static void click(int i, int button) {
        row(i).findViewById(button).performClick();
    }

    @Test
    public void aFaderSetsItsLabelAndItsPlayersVolume() {
        TestSupport.launch();
        ((SeekBar) row(1).findViewById(R.id.seekbarlead)).setProgress(40);
        // Progress 40 gives the label "40%  bass" and a volume of 0.4, so progress is read as a
        // percentage, followed by two spaces and the track name.
        assertEquals("40%  bass", ((TextView) row(1).findViewById(R.id.tvfaderlead)).getText().toString());
        assertEquals(0.4f, volume(1), 1e-6);
    }

    @Test
    public void muteSilencesARowUntilPressedAgain() {
        TestSupport.launch();
        ((SeekBar) row(2).findViewById(R.id.seekbarlead)).setProgress(55);
        // Mute sets the volume to 0 but keeps the fader value, which comes back as 0.55 on the
        // second click.
        click(2, R.id.mute_button);
        assertEquals(0f, volume(2), 0f);
        assertEquals(RED, colour(2, R.id.mute_button));
        click(2, R.id.mute_button);
        assertEquals(0.55f, volume(2), 1e-6);
        assertEquals(GREY, colour(2, R.id.mute_button));
    }

    @Test
    public void soloSilencesTheOthersAndTheLastUnsoloGivesBackEachMute() {
        TestSupport.launch();
        // Row 4 is muted by hand before any solo, to check that it is still muted once every solo
        // ends.
        click(4, R.id.mute_button);
        // Soloing row 0 keeps its default of 0.7 and mutes every other row, turning their mute
        // buttons red.
        click(0, R.id.solo_button);
        assertEquals(GREEN, colour(0, R.id.solo_button));
        assertEquals(0.7f, volume(0), 1e-6);
        for (int i = 1; i < 5; i++) {
            assertEquals(0f, volume(i), 0f);
            assertEquals(RED, colour(i, R.id.mute_button));
        }
        // A second solo adds row 1 to the rows that are heard; rows not soloed stay silent.
        click(1, R.id.solo_button);
        assertEquals(0.7f, volume(0), 1e-6);
        assertEquals(0.7f, volume(1), 1e-6);
        assertEquals(0f, volume(2), 0f);

        // Unsoloing row 1 while row 0 is still soloed silences row 1 again; only the last unsolo,
        // on row 0, brings rows 0 to 3 back to 0.7, and row 4 keeps its own mute.
        click(1, R.id.solo_button);
        assertEquals(0f, volume(1), 0f);
        click(0, R.id.solo_button);
        for (int i = 0; i < 4; i++) {
            assertEquals(0.7f, volume(i), 1e-6);
            assertEquals(GREY, colour(i, R.id.solo_button));
        }
        assertEquals(0f, volume(4), 0f);
        assertEquals(RED, colour(4, R.id.mute_button));
    }

    @Test
    public void muteAllAndUnmuteAllReachEveryRow() {
        MainActivity activity = TestSupport.launch();
        // A solo is active first, so Mute all has to override it, and Unmute all then has to clear
        // mute and solo on every row.
        click(3, R.id.solo_button);
        shadowOf(activity).clickMenuItem(R.id.mute);
        for (int i = 0; i < 5; i++) {
            assertEquals(0f, volume(i), 0f);
            assertEquals(RED, colour(i, R.id.mute_button));
        }
        shadowOf(activity).clickMenuItem(R.id.solo);
        for (int i = 0; i < 5; i++) {
            assertEquals(0.7f, volume(i), 1e-6);
            assertEquals(GREY, colour(i, R.id.mute_button));
            assertEquals(GREY, colour(i, R.id.solo_button));
        }
    }
}
