package com.minevan.multitrackplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.view.Menu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/** The test side of the host: a media stand-in and the launcher's start of the app. */
final class TestSupport {

    private TestSupport() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric's MediaPlayer decodes nothing: every player is answered with the real length
     * of its file, read by javax.sound (WAV) or mp3spi (MP3), prepared after 10 ms.
     */
    static void installMediaStandIn() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(durationMs(fileOf(source)), 10));
    }

    static int durationMs(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            Object micros = format.properties().get("duration");
            if (micros != null) return (int) ((Long) micros / 1000);
            return (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            throw new IllegalArgumentException("not audio: " + file, e);
        }
    }

    /** A path source is that file; an asset (descriptor and offset) is copied out of the APK. */
    private static File fileOf(DataSource source) {
        String key = ReflectionHelpers.getField(source, "dataSource");
        if (!key.startsWith("asset@")) return new File(key);
        try {
            AssetManager assets = context().getAssets();
            for (String name : assets.list("")) {
                if (!name.endsWith(".mp3")) continue;
                long offset;
                try (AssetFileDescriptor fd = assets.openFd(name)) {
                    offset = fd.getStartOffset();
                }
                if (("asset@" + offset).equals(key)) {
                    File copy = File.createTempFile("asset", ".mp3");
                    copy.deleteOnExit();
                    try (InputStream in = assets.open(name)) {
                        Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    return copy;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no asset at " + key);
    }

    static ActivityController<MainActivity> controller;

    /** Starts the app as a phone's launcher does, and lets its players prepare. */
    static MainActivity launch() {
        // The loop switch is static and no load resets it: each test starts with it off.
        MainActivity.loopEnabled = false;
        installMediaStandIn();
        Intent launcher = context().getPackageManager()
                .getLaunchIntentForPackage(context().getPackageName());
        if (!MainActivity.class.getName().equals(launcher.getComponent().getClassName())) {
            throw new AssertionError("launcher starts " + launcher.getComponent());
        }
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle(100);
        return controller.get();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    /** The options menu as onPrepareOptionsMenu leaves it now. */
    static Menu preparedMenu(MainActivity activity) {
        activity.invalidateOptionsMenu();
        idle(0);
        return activity.optionsMenu;
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
