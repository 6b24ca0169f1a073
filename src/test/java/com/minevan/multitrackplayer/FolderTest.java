/*
 * Tests opening a multitrack folder through the menu, the permission request and the document-tree
 * picker; reopening the folder stored under "lastopenproject" at start; and the five-track cap
 * when the purpose consents are all refused. songFolder and silentWav build real folders under
 * Robolectric's external storage. The picked tree is served by ExternalStorageDocuments, which is
 * registered before launch. rowNames reads the TrackView rows back in layout order, and prefs
 * gives the same default preferences the activity reads; other test classes reuse these helpers.
 */
package com.minevan.multitrackplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Jobs 2, 3 and 4: opening a multitrack folder, reopening it, and the track limit. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    /** A folder of silent WAVs of different lengths, a long name, a text file and a subfolder. */
    static File songFolder(String name, String... tracks) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        // An empty subfolder and a text file sit beside the tracks so the tests can check that
        // only audio files become rows.
        new File(folder, "stems").mkdirs();
        new File(folder, "notes.txt").createNewFile();
        // Track i gets 8000*(i+1)/2 frames, so the lengths rise by half a second: 4000, 8000 and
        // 12000 frames are 0.5 s, 1 s and 1.5 s at 8 kHz, and the last listed track is the
        // longest.
        for (int i = 0; i < tracks.length; i++) silentWav(new File(folder, tracks[i]), 8000 * (i + 1) / 2);
        return folder;
    }

    /** A silent 8 kHz mono WAV of the given number of frames. */
    static void silentWav(File file, int frames) throws Exception {
        // A 16-bit mono frame takes two bytes, hence frames*2 zero bytes; the format is signed
        // little-endian PCM at 8000 Hz.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]),
                new AudioFormat(8000, 16, 1, true, false), frames), AudioFileFormat.Type.WAVE, file);
    }

    static String[] rowNames(Activity activity) {
        LinearLayout rows = activity.findViewById(R.id.tracks);
        String[] names = new String[rows.getChildCount()];
        // Each row is cast to TrackView, so any other child in the layout would throw
        // ClassCastException.
        for (int i = 0; i < names.length; i++) names[i] = ((TrackView) rows.getChildAt(i)).trackName;
        return names;
    }

    static SharedPreferences prefs() {
        // Uses the default preferences file the app reads, so values committed here before launch
        // are seen when the activity starts.
        return PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
    }

    @Test
    public void openPicksAFolderThroughThePermissionAndThePicker() throws Exception {
        // Three tracks are created, and vocals.wav, listed last, gets the most frames.
        File folder = songFolder("My Song", "A very long track name here.wav", "Bass.WAV", "vocals.wav");
        ExternalStorageDocuments.register();
        MainActivity activity = TestSupport.launch();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.open);
        // Confirms the first dialog, which is expected to lead to the READ_MEDIA_AUDIO request
        // checked next.
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, request.requestedPermissions);
        // The permission is granted in the shadow application before the result callback, so any
        // later permission check agrees with the granted result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select multitrack folder", shadowOf(select).getMessage().toString());
        TestSupport.click(select, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The result carries the tree URI and the read-grant flag, in the form a picker returns.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(ExternalStorageDocuments.treeOf(folder))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // Gives the load time to finish before the rows are read.
        TestSupport.idle(100);
        // Names lose their extension in either case and are cut to 20 characters, as "A very long
        // track na" shows; notes.txt and the stems folder do not become rows.
        assertArrayEquals(new String[]{"A very long track na", "Bass", "vocals"}, rowNames(activity));
        assertEquals("My Song", ((TextView) activity.findViewById(R.id.tvname)).getText().toString());
        assertEquals("3 audio tracks loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(folder.getAbsolutePath(), prefs().getString("lastopenproject", ""));
        // vocals.wav, at index 2, has 12000 frames, the most of the three, so it is expected to be
        // selected.
        assertEquals("the longest track leads", 2, MainActivity.selectedTrack);

        // A denied answer to another request code, 21 for RECORD_AUDIO, must leave the loaded rows
        // untouched.
        activity.onRequestPermissionsResult(21, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new String[]{"A very long track na", "Bass", "vocals"}, rowNames(activity));
    }

    @Test
    public void cancellingTheOpenKeepsTheTracksPlayable() {
        MainActivity activity = TestSupport.launch();
        // As on a device, a released player refuses to start.
        shadowOf(MainActivity.tracks.get(0).mediaPlayer).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        shadowOf(activity).clickMenuItem(R.id.open);
        // The negative button cancels before any permission request or picker is shown.
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        shadowOf(activity).clickMenuItem(R.id.play);
        assertTrue(MainActivity.tracks.get(0).mediaPlayer.isPlaying());
    }

    @Test
    public void startReopensTheLastProjectOrFallsBackToTheDemo() throws Exception {
        // "Keys.flac.wav" checks that only the last extension is removed.
        File folder = songFolder("Reopened", "drums.wav", "Keys.flac.wav");
        prefs().edit().putString("lastopenproject", folder.getAbsolutePath()).commit();
        MainActivity activity = TestSupport.launch();
        assertArrayEquals(new String[]{"drums", "Keys.flac"}, rowNames(activity));
        assertEquals("Reopened", ((TextView) activity.findViewById(R.id.tvname)).getText().toString());

        // A stored path that does not exist is expected to be cleared to "" at start, with the
        // five-track demo loaded in its place.
        prefs().edit().putString("lastopenproject", folder.getAbsolutePath() + "-gone").commit();
        activity = TestSupport.launch();
        assertEquals("", prefs().getString("lastopenproject", null));
        assertEquals(5, rowNames(activity).length);
        assertEquals("drums", rowNames(activity)[0]);
    }

    @Test
    public void optingOutOfAllAdsLimitsAProjectToFiveTracks() throws Exception {
        // Six tracks exist, but only the first five in name order are expected to load.
        File folder = songFolder("Six", "1.wav", "2.wav", "3.wav", "4.wav", "5.wav", "6.wav");
        // The purpose consents are stored as all zeros, the opt-out case this test is named after.
        prefs().edit().putString("lastopenproject", folder.getAbsolutePath())
                .putString("IABTCF_PurposeConsents", "0000000000").commit();
        MainActivity activity = TestSupport.launch();
        assertArrayEquals(new String[]{"1", "2", "3", "4", "5"}, rowNames(activity));
        assertEquals("Allow ads in [MENU - Ads preferences] to load more than 5 tracks.",
                ShadowToast.getTextOfLatestToast());
    }
}
