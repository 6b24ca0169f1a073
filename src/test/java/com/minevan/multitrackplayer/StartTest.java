/*
 * Launches MainActivity in an 800 by 480 dp landscape configuration with native graphics and
 * checks the demo it starts on. It checks the title, five rows with faders at 70%, a length label
 * equal to the longest row, a loop from 0 to that length, the longest track as the selected track,
 * and the default pitch and speed. It then draws the window's decor view into a bitmap and writes
 * it as target/start.png.
 */
package com.minevan.multitrackplayer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1, and the README's start command: the launcher starts the app on the demo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {

    @Test
    public void launcherStartsTheDemo() throws Exception {
        MainActivity activity = TestSupport.launch();

        String title = ((TextView) activity.findViewById(R.id.tvname)).getText().toString();
        System.out.println(title);
        assertEquals("Song Engineer - This is my life (demo)", title);
        LinearLayout rows = activity.findViewById(R.id.tracks);
        String[] names = {"drums", "bass", "guitar", "lead guitar", "vocals"};
        assertEquals(names.length, rows.getChildCount());
        // The largest durationMs across the rows; the length label, the loop end and the selected
        // track are all checked against it.
        int longest = 0;
        for (int i = 0; i < names.length; i++) {
            TrackView row = (TrackView) rows.getChildAt(i);
            String fader = ((TextView) row.findViewById(R.id.tvfaderlead)).getText().toString();
            System.out.println(fader);
            assertEquals("70%  " + names[i], fader);
            longest = Math.max(longest, row.durationMs);
        }
        String length = ((TextView) activity.findViewById(R.id.tvmedialength)).getText().toString();
        System.out.println("Length " + length);
        // The label is formatTime of seconds, and dividing by 1000d keeps the fraction.
        assertEquals(activity.formatTime(longest / 1000d), length);
        assertEquals(0, MainActivity.loopStartMs);
        assertEquals(longest, MainActivity.loopEndMs);
        assertEquals(longest, MainActivity.tracks.get(MainActivity.selectedTrack).durationMs);
        assertEquals("0", ((Spinner) activity.findViewById(R.id.pitch_spinner)).getSelectedItem());
        assertEquals("1x", ((Spinner) activity.findViewById(R.id.speed_spinner)).getSelectedItem());

        View window = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, which NATIVE graphics mode lays out and draws
        // with real pixels.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // try-with-resources closes the stream; FileOutputStream throws if the target folder does
        // not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
