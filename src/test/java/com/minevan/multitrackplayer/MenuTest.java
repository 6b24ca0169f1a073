/*
 * Checks three kinds of menu action on MainActivity. Demo replaces the loaded rows and resets the
 * pitch and speed spinners and their static values. Each link item starts an ACTION_VIEW intent
 * for its page. Exit asks first and, on Yes, ends the process with status 0. The Exit test
 * installs a SecurityManager that catches System.exit so the JVM keeps running, and puts the
 * previous manager back in finally.
 */
package com.minevan.multitrackplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;

/** Jobs 17 to 19: the demo, the links and Exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void demoReplacesTheRowsAndResetsPitchAndSpeed() throws Exception {
        File folder = FolderTest.songFolder("Other song", "one.wav", "two.wav");
        FolderTest.prefs().edit().putString("lastopenproject", folder.getAbsolutePath()).commit();
        MainActivity activity = TestSupport.launch();
        Spinner pitch = activity.findViewById(R.id.pitch_spinner);
        Spinner speed = activity.findViewById(R.id.speed_spinner);
        // Both spinners are moved off their defaults so that the reset after Demo can be seen;
        // idling lets the Spinner selection callbacks, which Android delivers asynchronously, run
        // before Demo.
        pitch.setSelection(3);
        speed.setSelection(0);
        TestSupport.idle(0);

        shadowOf(activity).clickMenuItem(R.id.demo);
        TestSupport.idle(100);
        assertArrayEquals(new String[]{"drums", "bass", "guitar", "lead guitar", "vocals"},
                FolderTest.rowNames(activity));
        // After Demo the spinners show "0" and "1x", and the statics hold 0 semitones and speed
        // 1.0.
        assertEquals("0", pitch.getSelectedItem());
        assertEquals("1x", speed.getSelectedItem());
        assertEquals(0, MainActivity.pitchSemitones);
        assertEquals(1.0, MainActivity.playbackSpeed, 0);
    }

    @Test
    public void linksOpenTheirPages() {
        MainActivity activity = TestSupport.launch();
        // items and urls are parallel arrays; the i-th item must open the i-th URL.
        int[] items = {R.id.about1, R.id.survey, R.id.getmultitracks, R.id.privacypolicy, R.id.proversion};
        String[] urls = {"https://multitrackplayer.example/multitrack-player-manual",
                "http://multitrackplayer.example",
                "https://multitrackplayer.example/getmultitracks",
                "https://multitrackplayer.example/multitrack-player-privacy-policy",
                "http://play.google.com/store/apps/details?id=com.example.multitrackplayerpro"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by its own click.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }

    @Test
    public void exitAsksAndOnYesEndsTheProcess() {
        MainActivity activity = TestSupport.launch();
        shadowOf(activity).clickMenuItem(R.id.exit);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
        // No closes the dialog and leaves the activity running.
        TestSupport.click(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        // A one-element array lets the anonymous SecurityManager record the status; null means
        // exit has not been called.
        Integer[] exitStatus = {null};
        SecurityManager previous = System.getSecurityManager();
        // checkExit records the status and throws, which stops System.exit before the JVM ends;
        // the empty checkPermission allows every other check, so the rest of the test and
        // Robolectric run normally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit stopped by the test");
            }

            @Override
            public void checkPermission(Permission permission) {}
        });
        try {
            shadowOf(activity).clickMenuItem(R.id.exit);
            // Showing the dialog must not exit on its own.
            assertNull(exitStatus[0]);
            TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        } finally {
            // Restored in finally so that a failed assertion or an exception cannot leave the exit
            // guard installed for later tests.
            System.setSecurityManager(previous);
        }
        // Exit is expected to call System.exit(0), and by then the keep-screen-on window flag is
        // cleared.
        assertEquals(Integer.valueOf(0), exitStatus[0]);
        assertEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
