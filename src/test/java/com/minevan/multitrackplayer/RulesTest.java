/*
 * Checks rules of MainActivity, TrackView and DocumentUriResolver without any user flow: which
 * file names count as audio, how seconds become time labels with and without the static showMillis
 * flag, and how document and tree URIs map to file paths.
 */
package com.minevan.multitrackplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: which files are tracks, time labels, and picked paths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void audioFilesMatchTheirExtensionInOneCaseOnly() {
        // The extension must match in a single case, so "MP3" and "mid" pass but "Mp3" fails.
        // "notes.mid" is expected to fail while "drums.mid" passes, so the result depends on more
        // than the extension; null gives false.
        assertTrue(MainActivity.isAudioFile("intro.MP3"));
        assertTrue(MainActivity.isAudioFile("drums.mid"));
        assertFalse(MainActivity.isAudioFile("intro.Mp3"));
        assertFalse(MainActivity.isAudioFile("notes.mid"));
        assertFalse(MainActivity.isAudioFile(null));
    }

    @Test
    public void timeLabelsPadMinutesUnderHoursAndShowMillisecondsOnlyWhenAsked() {
        MainActivity activity = TestSupport.launch();
        TrackView track = MainActivity.tracks.get(0);
        // 3725.5 s is 1 h 2 min 5.5 s: under an hour, minutes are padded to two digits and the
        // half second is dropped, while 65.25 s gives "1:05" with no hour part.
        assertEquals("1:02:05", activity.formatTime(3725.5));
        assertEquals("1:02:05", track.formatTime(3725.5));
        assertEquals("1:05", activity.formatTime(65.25));
        // showMillis is a static that other tests share, so it is reset in finally even if an
        // assertion fails.
        MainActivity.showMillis = true;
        try {
            assertEquals("1:02:05.500", activity.formatTime(3725.5));
            assertEquals("1:02:05.500", track.formatTime(3725.5));
            // With the flag on, 7 s still gives "0:07", so zero milliseconds are not shown.
            assertEquals("0:07", activity.formatTime(7));
        } finally {
            MainActivity.showMillis = false;
        }
    }

    @Test
    public void pickedDocumentsMapToPaths() {
        DocumentUriResolver resolver = new DocumentUriResolver(null, 10);
        String storage = "com.android.externalstorage.documents";
        // "primary:" ids map under the external storage directory, another volume id maps to
        // /storage/<volume>, and a downloads "raw:" id yields the path after the prefix; a tree
        // URI from an unknown authority gives "".
        assertEquals(Environment.getExternalStorageDirectory() + "/Music/a.mp3", resolver.getDocumentPath(
                DocumentsContract.buildDocumentUri(storage, "primary:Music/a.mp3")));
        assertEquals("/storage/ABCD-1234/Music/a.mp3", resolver.getDocumentPath(
                DocumentsContract.buildDocumentUri(storage, "ABCD-1234:Music/a.mp3")));
        assertEquals("/sdcard/a.mp3", resolver.getDocumentPath(DocumentsContract.buildDocumentUri(
                "com.android.providers.downloads.documents", "raw:/sdcard/a.mp3")));
        assertEquals("", resolver.getTreeDocumentPath(Uri.parse("content://other/tree/x")));
    }
}
