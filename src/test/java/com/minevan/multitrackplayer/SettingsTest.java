/*
 * Checks the settings screen and the level meters. The first test opens SettingsActivity2 from the
 * menu and edits its preferences, then expects MainActivity to apply orientation, background play
 * and indicators on resume and to rebuild its rows only once. The second test grants RECORD_AUDIO
 * through the menu dialog and feeds each track's Visualizer a fixed RMS to check the meter level.
 * @Config installs CaptureRangeVisualizer as a shadow for the whole class.
 */
package com.minevan.multitrackplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;

/** Jobs 14 and 15: the settings screen, and the level indicators behind RECORD_AUDIO. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.CaptureRangeVisualizer.class)
public class SettingsTest {

    /** Robolectric's Visualizer reports no capture size range; a device reports one. */
    @Implements(Visualizer.class)
    public static class CaptureRangeVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Gives a fixed capture size range of 128 to 1024 so that code asking for the range
            // gets one.
            return new int[]{128, 1024};
        }
    }

    @Test
    public void settingsAreShownAndReadBackOnResume() {
        MainActivity activity = TestSupport.launch();
        TrackView before = MainActivity.tracks.get(0);
        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The settings menu item starts SettingsActivity2 by explicit component.
        assertEquals(SettingsActivity2.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the same intent; setup runs it through create, start and
        // resume, so the fragment is in place before it is looked up.
        SettingsActivity2 settings = Robolectric.buildActivity(SettingsActivity2.class, intent).setup().get();
        PreferenceFragment fragment =
                (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference indicators = (CheckBoxPreference) fragment.findPreference("showindicators");
        CheckBoxPreference background = (CheckBoxPreference) fragment.findPreference("backgroundplay");
        ListPreference orientation = (ListPreference) fragment.findPreference("screenorientation");
        // The expected defaults are indicators on, background play off and orientation "8".
        assertTrue(indicators.isChecked());
        assertFalse(background.isChecked());
        assertEquals("8", orientation.getValue());
        indicators.setChecked(false);
        background.setChecked(true);
        // The list value "0" is expected to become SCREEN_ORIENTATION_LANDSCAPE once MainActivity
        // resumes.
        orientation.setValue("0");

        // Pausing and resuming MainActivity is how the test returns from the settings screen.
        TestSupport.controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(MainActivity.backgroundPlay);
        assertFalse(MainActivity.showIndicators);
        // The changed settings rebuild the rows, so the first TrackView instance is replaced.
        assertNotSame(before, MainActivity.tracks.get(0));

        TrackView reloaded = MainActivity.tracks.get(0);
        // A second resume with no further changes keeps the same row objects.
        TestSupport.controller.pause().resume();
        assertSame(reloaded, MainActivity.tracks.get(0));
    }

    @Test
    public void showIndicatorsAsksForTheMicrophoneAndFeedsEachMeter() {
        MainActivity activity = TestSupport.launch();
        assertTrue(activity.optionsMenu.findItem(R.id.showindicators).isVisible());
        shadowOf(activity).clickMenuItem(R.id.showindicators);
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle(100);

        assertEquals(5, MainActivity.tracks.size());
        for (TrackView track : MainActivity.tracks) {
            LinearLayout indicator = track.findViewById(R.id.indicator);
            // The meter is expected as the first child of each row's indicator layout, starting at
            // level 5.
            assertSame(track.levelMeter, indicator.getChildAt(0));
            assertEquals(5, track.levelMeter.level);
            ShadowVisualizer visualizer = Shadow.extract(track.visualizer);
            visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
                @Override
                public int getPeakRms(Visualizer.MeasurementPeakRms measurement) {
                    // Visualizer reports RMS in millibels, so -2400 is -24 dB; the test expects it
                    // to produce meter level 75.
                    measurement.mRms = -2400;
                    return Visualizer.SUCCESS;
                }
            });
            // Delivers the capture through the track's visualizer at once, so the level can be
            // checked on the next line.
            visualizer.triggerDataCapture();
            assertEquals(75, track.levelMeter.level);
        }
        // Once the permission is granted, the Show indicators menu item is hidden.
        assertFalse(TestSupport.preparedMenu(activity).findItem(R.id.showindicators).isVisible());
    }
}
