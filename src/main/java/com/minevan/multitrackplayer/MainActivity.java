/*
 * Drives the main screen of a multitrack audio player. It builds one TrackView per audio file,
 * either five bundled demo tracks or the audio files of a chosen folder, and keeps them in the
 * shared static tracks list. Menu transport actions and the seek bar act on every track together,
 * converting seek bar progress to milliseconds through the selected track's duration. Each load
 * path releases the old players, resets per-load state (and pitch and speed from API 23 on) and
 * clears the track container before adding tracks. The picked folder's path is saved in
 * preferences so onCreate can reopen it, and storage permission requests loop back through
 * onRequestPermissionsResult to the folder picker.
 */
package com.minevan.multitrackplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Most state is static, so it is shared by every instance of this activity and outlives a
 * recreated instance while the process lives; instance fields such as optionsMenu and adsManager
 * are set again in onCreate or when the menu is created.
 */
public class MainActivity extends AppCompatActivity {

    String appTitle = "Multitrack Player";
    Menu optionsMenu;
    Context activityContext;

    /**
     * Created anew each time the user confirms the folder dialog; onActivityResult and
     * loadDocumentTree use it to turn the picker's result and each child URI into paths, so both
     * depend on a picker run having happened first.
     */
    DocumentUriResolver documentResolver = null;
    int otherRequestCode = 1;
    /**
     * Request code handed to DocumentUriResolver; onActivityResult loads a folder only when a
     * result comes back under this code.
     */
    int openRequestCode = 10;
    AdsManager adsManager = null;
    /**
     * Path of the last opened folder, read from the lastopenproject preference in onCreate and
     * updated by loadDocumentTree; an empty value makes onCreate load the demo instead.
     */
    String lastProject = "";
    /**
     * One TrackView per loaded audio file, in display order; the index each track is built with
     * matches its position here. Load paths release the players before clearing this list.
     */
    static ArrayList<TrackView> tracks = new ArrayList<>();
    /**
     * Seek bar resolution: a position in milliseconds is progress / seekMax * duration, so with
     * 2000 steps a 240000 ms track moves 120 ms per step.
     */
    static int seekMax = 2000;
    int seekProgress = 0;
    int auxValue = 0;
    static int maxTracks = 100;
    static boolean showMillis = false;
    static boolean enabledByDefault = true;
    static String themeName = "LIGHT";
    static boolean debugMode = false;
    static String debugText = "";
    static Long timestamp = 0L;
    static boolean showIndicators = false;
    static boolean backgroundPlay = false;
    static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    static boolean auxFlag = false;
    static int MasterTrackDuration=0;
    static int updateIntervalMs=20;
    static boolean SYNC=true;
    static boolean FULLSCREEN=false;

    //Loop
    static boolean loopEnabled=false;
    static int loopStartMs=0;
    static int loopEndMs=0;
    /**
     * Pixel span the loop markers travel across; once layout runs it is replaced by the measured
     * seek bar width minus 85, so this default only applies before that.
     */
    static int markerRange=1500;
    /**
     * Index into tracks whose duration and position stand for the whole song when converting
     * between seek bar progress and milliseconds; every load resets it to 0.
     */
    static int selectedTrack=0;
    static ArrayList<Integer> pendingIndices=new ArrayList<>();
    static int currentTrack=-1;
    /**
     * Milliseconds Play waits before aligning all tracks: startDelay when starting from the
     * beginning, resumeDelay when resuming mid-song.
     */
    static int startDelay=1000;
    static int resumeDelay=500;
    /**
     * Set on each load so the first Play afterwards restarts every track even when the seek bar is
     * not at 0; Play clears it after scheduling the alignment.
     */
    static boolean needsRestart=true;

    /**
     * Current pitch shift and speed chosen in the spinners; loads reset them to 0 and 1.0 before
     * the spinners are rebuilt, so setupSpinners selects the matching entries.
     */
    static int pitchSemitones=0;
    static double playbackSpeed=1.0;
    /**
     * Each flag stays false until its spinner's first selection callback, which only records the
     * value; later selections are pushed to every loaded track.
     */
    boolean pitchedSpinnerReady=false;
    boolean speedSpinnerReady=false;

    static ArrayList<String> audioExtensions = new ArrayList<>();
    /**
     * Because this is above API 23, ensurePermission runs its runtime checks on every device at
     * API 23 or newer.
     */
    static int permissionSdkFloor = 26;

    //Audio formats
    static boolean isAudioFile(String filename){
        // Accepts a name ending in one of the listed extensions written all lowercase or all
        // uppercase: "Bass.MP3" and "bass.mp3" pass, "bass.Mp3" does not. A null name throws
        // inside the try and yields false.
        try{
            // The extension list is filled on the first call and reused afterwards, since it is
            // static and only grows here.
            if (audioExtensions.size()==0) {
                audioExtensions.add(".3gp");
                audioExtensions.add(".mp3");
                audioExtensions.add(".amr");
                audioExtensions.add(".flac");
                audioExtensions.add(".ogg");
                audioExtensions.add(".wav");
                audioExtensions.add(".mid");
            }
            for (String ext:audioExtensions){
                if (filename.endsWith(ext)||filename.endsWith(ext.toUpperCase())){
                    // Only the exact lowercase name notes.mid is rejected; "NOTES.MID" or
                    // "song.mid" still count as audio tracks.
                    if (!filename.equals("notes.mid")) return true;
                }
            }

        }catch(Exception ef){}
        return false;
    }





    /**
     * Mirrors the playing flag on the Play menu item. Before onCreateOptionsMenu has stored
     * optionsMenu the lookup throws and the call does nothing; onPrepareOptionsMenu applies the
     * same icon and title when the menu is next shown.
     */
    void updatePlayIcon(){
        try{
            MenuItem menuitemplay = optionsMenu.findItem(R.id.play);
            String title="";
            if (playing) {
                menuitemplay.setIcon(R.drawable.ic_action_pause);
                title="Pause";
            } else {
                menuitemplay.setIcon(R.drawable.ic_action_play);
                title="Play";
            }

            menuitemplay.setTitle(title);
        }catch (Exception ef){

        }
    }


    /**
     * Returns whether the permission is held at the moment of the call. A request it starts
     * completes later, so a caller that gets false has to wait for onRequestPermissionsResult
     * rather than retry at once. Below API 23 the result is always false.
     */
    boolean ensurePermission(String permissionName,boolean showRationale, boolean interactive){
        boolean granted=false;
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionSdkFloor>Build.VERSION_CODES.M) {
                // From API 33 on, WRITE_EXTERNAL_STORAGE is reported as held without any check, so
                // storage callers there ask for READ_MEDIA_AUDIO instead, as openFolderPicker
                // does.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && permissionName.equals("WRITE_EXTERNAL_STORAGE")) {
                    return true;
                }

                // The short name is prefixed with android.permission., so callers pass names such
                // as RECORD_AUDIO.
                granted = (ContextCompat.checkSelfPermission(this, "android.permission." + permissionName) == PackageManager.PERMISSION_GRANTED);
                if (!granted && showRationale) {
                    try {
                        String rationale = "";
                        // Each recognised name picks the request code that
                        // onRequestPermissionsResult switches on: 3 for storage, 12 to 14 for
                        // media, 21 for recording. An unlisted name keeps the previous code and an
                        // empty message.
                        if (permissionName.equals("ACCESS_FINE_LOCATION")) {
                            permissionRequestCode = 1;
                            rationale = "Access to device location is needed in order app to show serving and neighbor cells. Please grant the permission in the following request.";
                        } else if (permissionName.equals("ACCESS_COARSE_LOCATION")) {
                            permissionRequestCode = 2;
                            rationale = "Access to device location is needed in order app to show serving and neighbor cells. Please grant the permission in the following request.";
                        } else if (permissionName.equals("WRITE_EXTERNAL_STORAGE")) {
                            permissionRequestCode = 3;
                            rationale = "Access to files on the device is needed for opening files. Please grant the permission in the following request and then try again.";
                        } else if (permissionName.equals("READ_PHONE_STATE")) {
                            permissionRequestCode = 4;
                            rationale = "Access to phone call state is needed in order app to make voice call sequence. Please grant the permission and then start the sequence.";
                        } else if (permissionName.equals("CALL_PHONE")) {
                            permissionRequestCode = 5;
                            rationale = "Access to phone call state is needed in order app to make voice call sequence. Please grant the permission and then start the sequence.";
                        }
                        else if (permissionName.equals("SEND_SMS")) {
                            permissionRequestCode = 6;
                            rationale = "Access to SMS is needed in order app to make SMS sequence. Please grant the permission in the following request.";
                        }
                        else if (permissionName.equals("RECEIVE_SMS")) {
                            permissionRequestCode = 7;
                            rationale = "Access to SMS is needed in order app to use SMS control. Please grant the permission in the following request.";
                        }
                        else if (permissionName.equals("POST_NOTIFICATIONS")) {
                            permissionRequestCode = 11;
                            rationale = "Notification permission is needed in order app to show notifications. Please grant the permission and then try again";
                        }
                        else if (permissionName.equals("READ_MEDIA_IMAGES")) {
                            permissionRequestCode = 12;
                            rationale = "Access to image files is needed in order app to load images. Please grant the permission and then try again";
                        }
                        else if (permissionName.equals("READ_MEDIA_VIDEO")) {
                            permissionRequestCode = 13;
                            rationale = "Access to video files is needed in order app to load videos. Please grant the permission and then try again";
                        }
                        else if (permissionName.equals("READ_MEDIA_AUDIO")) {
                            permissionRequestCode = 14;
                            rationale = "Access to audio files is needed in order app to load audio files. Please grant the permission and then try again";
                        }
                        else if (permissionName.equals("RECORD_AUDIO")) {
                            permissionRequestCode = 21;
                            rationale = "Permission to record audio is needed in order you to be able to show track strength indicators.";
                        }

                        // The dialog cannot be dismissed by tapping outside it, and both buttons
                        // send the same request, so the system prompt follows whichever is
                        // pressed. The callbacks read permissionRequestCode when tapped, not when
                        // the dialog was built.
                        if (interactive) {
                            new AlertDialog.Builder(this).setTitle(appTitle)
                                    .setMessage(rationale)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Image and video access are requested as a pair under
                                            // one code.
                                            if (permissionName.equals("READ_MEDIA_IMAGES") || permissionName.equals("READ_MEDIA_VIDEO")) {
                                                String[] permissions={"android.permission.READ_MEDIA_IMAGES","android.permission.READ_MEDIA_VIDEO"};
                                                ActivityCompat.requestPermissions((Activity) activityContext, permissions, permissionRequestCode);
                                            } else {
                                                String[] permissions={"android.permission." + permissionName};
                                                ActivityCompat.requestPermissions((Activity) activityContext, permissions, permissionRequestCode);
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (permissionName.equals("READ_MEDIA_IMAGES") || permissionName.equals("READ_MEDIA_VIDEO")) {
                                                String[] permissions={"android.permission.READ_MEDIA_IMAGES","android.permission.READ_MEDIA_VIDEO"};
                                                ActivityCompat.requestPermissions((Activity) activityContext, permissions, permissionRequestCode);
                                            } else {
                                                String[] permissions={"android.permission." + permissionName};
                                                ActivityCompat.requestPermissions((Activity) activityContext, permissions, permissionRequestCode);
                                            }
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            // Without interactive, the request goes straight to the system prompt
                            // with no explanation shown.
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission." + permissionName}, permissionRequestCode);
                        }
                    } catch (Exception ef) {
                    }
                }
            }

        }catch (Exception ef){}
        return granted;
    }

    /**
     * Opens a web page in whatever app handles view intents; if none is installed, startActivity
     * throws and the call silently does nothing.
     */
    public void openGetMultitracks(){
        try{
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse("https://multitrackplayer.example/getmultitracks"));
            startActivity(viewIntent);
        }catch(Exception ef){}
    }



    /**
     * Replaces whatever is loaded with five bundled demo tracks and resets the song state. It
     * leaves the lastopenproject preference untouched, so the next start still reopens a saved
     * folder if one exists.
     */
    void loadDemo(){


        try {
            // Players are released while still reachable through tracks; clearing the list first
            // would drop them without releasing them.
            releasePlayers() ;
        }catch(Exception ef){}

        try{
            // Pitch and speed controls exist only from API 23 on (onCreate hides them below that),
            // so only there are they reset to 0 semitones and 1.0x and the spinners rebuilt to
            // show it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pitchSemitones=0;
                playbackSpeed=1d;

                setupSpinners();
            }
        }catch(Exception ef){}

        try {
            LinearLayout container = (LinearLayout) findViewById(R.id.tracks);
            // Per-load state is reset so the first Play after the load restarts every track from
            // the beginning.
            tracks.clear();
            currentTrack=-1;
            selectedTrack=0;
            MasterTrackDuration=0;
            needsRestart=true;
            container.removeAllViews();

            TrackView drums = new TrackView(this, 0, "drums.mp3", "drums");
            TrackView bass = new TrackView(this, 1, "bass.mp3", "bass");
            TrackView guitar = new TrackView(this, 2, "guitar.mp3", "guitar");
            TrackView leadGuitar= new TrackView(this, 3, "lead guitar.mp3", "lead guitar");
            TrackView vocals= new TrackView(this, 4, "vocals.mp3", "vocals");

            // Demo tracks are prepared with true as the second argument, where folder tracks pass
            // false; each is prepared before it joins tracks and the container.
            drums.preparePlayer(false,true);
            bass.preparePlayer(false,true);
            guitar.preparePlayer(false,true);
            leadGuitar.preparePlayer(false,true);
            vocals.preparePlayer(false,true);
            tracks.add(drums);
            tracks.add(bass);
            tracks.add(guitar);
            tracks.add(leadGuitar);
            tracks.add(vocals);

            // Views are added in the same order as tracks, so row i on screen is tracks.get(i).
            container.addView(drums);
            container.addView(bass);
            container.addView(guitar);
            container.addView(leadGuitar);
            container.addView(vocals);
            container.requestLayout();
            TextView text=(TextView)findViewById(R.id.tvname);
            String projname="Song Engineer - This is my life (demo)";
            text.setText(projname);


            // Playback is marked stopped and the seek bar returned to 0, which also makes the next
            // Play count as a start from the beginning.
            playing=false;
            SeekBar seekBar=(SeekBar)findViewById(R.id.seekbarplayfrontvideo);
            seekBar.setProgress(0);
        } catch (Exception ef) {
        }
    }

    /**
     * Reloads the folder saved in lastProject through plain File access, unlike the picker path,
     * which goes through DocumentFile. It is also used to rebuild the tracks after the indicator
     * setting changes or a recording permission request ends.
     */
    void loadProject(){
        try{
            releasePlayers() ;
        }catch(Exception ef){}
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pitchSemitones=0;
                playbackSpeed=1d;
                setupSpinners();
            }
        }catch(Exception ef){}

        try{
               // Same reset as loadDemo, done after releasePlayers so the old players are freed
               // before the list forgets them.
               tracks.clear();
               currentTrack=-1;
               selectedTrack=0;
               MasterTrackDuration=0;
                needsRestart=true;
                LinearLayout container = (LinearLayout) findViewById(R.id.tracks);
                container.removeAllViews();

               try{
                   // An empty lastProject names no existing file, so it takes this branch too: the
                   // preference is cleared and the demo loads instead, which makes the next start
                   // go straight to the demo.
                   File projDir = new File(lastProject);
                   if (!projDir.exists()) {
                       SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activityContext);
                       SharedPreferences.Editor prefEditor = sharedPref.edit();
                       prefEditor.putString("lastopenproject", "");
                       prefEditor.commit();
                       loadDemo();

                       return;
                   };

                   // A path that exists but is not a readable folder leaves the container empty
                   // and the name label unchanged.
                   if (projDir.isDirectory() && projDir.canRead()) {
                       TextView text = (TextView) findViewById(R.id.tvname);
                       text.setText(projDir.getName());
                       File[] psubDirItems = projDir.listFiles();
                       // Files sort by name without extension, ignoring case, and folders sort by
                       // full name. A file name with no dot sorts by its full name.
                       Arrays.sort(psubDirItems, new Comparator<File>() {
                           @Override
                           public int compare(File file1, File file2) {

                               String nameA="";
                               String nameB="";
                               try{
                                   nameA=((file1.isDirectory())? file1.getName() : file1.getName().replaceFirst("\\.[^.]*$","")).toUpperCase();
                                   nameB=((file2.isDirectory())? file2.getName() : file2.getName().replaceFirst("\\.[^.]*$","")).toUpperCase();
                               }catch (Exception ef){}
                               return nameA.compareTo(nameB);
                           }
                       });
                        // This local limit governs only this loop: 5 tracks when the ads manager
                        // reports an opt-out, otherwise 100.
                        int maxTracks=100;
                        if (adsManager.isOptedOutOfAds()) maxTracks=5;
                       // it counts only accepted audio files, so folders and other files use up
                       // neither track indices nor the limit.
                       int it = 0;
                       for (File subdirfile : psubDirItems) {
                           if (subdirfile.isDirectory()) continue;
                           if (!isAudioFile(subdirfile.getName())) continue;

                           // isAudioFile has already matched an extension starting with a dot, so
                           // lastIndexOf finds one. Names of 20 or more characters keep their
                           // first 20: "rhythm guitar left side.wav" is shown as "rhythm guitar
                           // left s".
                           String name=subdirfile.getName().substring(0,subdirfile.getName().lastIndexOf("."));
                           if (name.length()>=20) name=name.substring(0,20);

                           TrackView track = new TrackView(this,it, name);

                           track.dataPath = subdirfile.getAbsolutePath();
                           container.addView(track);
                           container.requestLayout();
                           track.preparePlayer(false,false);
                           tracks.add(track);
                           it++;
                           // The check follows the increment, so exactly maxTracks tracks load and
                           // the toast appears as soon as the last allowed one is added; with an
                           // opt-out the sixth audio file is never read.
                           if (it==maxTracks){
                               Toast.makeText(this,"Allow ads in [MENU - Ads preferences] to load more than 5 tracks.",Toast.LENGTH_SHORT).show();
                               break;
                           }
                       }
                   }
               }catch(Exception ef){}

               // These run even when reading the folder fails, so this path ends stopped at
               // position 0.
               playing=false;
               SeekBar seekBar=(SeekBar)findViewById(R.id.seekbarplayfrontvideo);
                seekBar.setProgress(0);
        }
        catch(Exception ef){
            showToast(ef.getMessage().toString());
        }

    }

    /**
     * Sets every track muted and unsoloed, then applies its volume and refreshes its buttons; each
     * track has its own try so one failing track does not stop the rest.
     */
    void muteAll(){
        try{
            for (TrackView tv:tracks){
                try{
                    tv.muted=true;
                    tv.soloed=false;
                    tv.applyVolume();
                    tv.updateMuteSoloButtons();
                }catch(Exception ef){}
            }
        }catch(Exception ef){}
    }

    /**
     * Clears both mute and solo on every track; the options menu's solo item calls this.
     */
    void unmuteAll(){
        try{
            for (TrackView tv:tracks){
                try{
                    tv.muted=false;
                    tv.soloed=false;
                    tv.applyVolume();
                    tv.updateMuteSoloButtons();
                }catch(Exception ef){}
            }
        }catch(Exception ef){}
    }


    /**
     * Stops playback first, even if the user then cancels; the players are released only when a
     * picked folder replaces them. Without the storage or audio-media permission, it asks for it
     * and returns. onRequestPermissionsResult calls this method again once the permission is
     * granted.
     */
    void openFolderPicker(){

        try{
            // Playback is paused but the players stay prepared, so cancelling the dialog or the
            // picker leaves the current song loaded and resumable.
            for (TrackView track: tracks) track.pausePlayback();
            playing=false;
            updatePlayIcon();
        }catch(Exception ef){}

        try{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.TIRAMISU){
                // The first call only checks; if the permission is missing, the second call shows
                // the explanation dialog and asks, and this method returns to be run again from
                // onRequestPermissionsResult after a grant.
                if(!ensurePermission("WRITE_EXTERNAL_STORAGE",false,false)) {
                    ensurePermission("WRITE_EXTERNAL_STORAGE",true,true);
                    return;
                }
            }
            else{
                if(!ensurePermission("READ_MEDIA_AUDIO",false,false)) {
                    ensurePermission("READ_MEDIA_AUDIO",true,true);
                    return;
                }
            }
        }
        }catch(Exception ef){}
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select multitrack folder")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // A fresh resolver is made for each pick with openRequestCode, so the
                            // picker's result reaches onActivityResult under that code.
                            documentResolver = new DocumentUriResolver((MainActivity)activityContext,openRequestCode);
                            documentResolver.openDocumentTree("");
                            // Seek bar and position label go back to zero as soon as the picker
                            // opens, before anything has been chosen.
                            SeekBar seekBar=(SeekBar)findViewById(R.id.seekbarplayfrontvideo);
                            seekBar.setProgress(0);
                            TextView lblposition=(TextView)findViewById(R.id.tvcurrentposition);
                            lblposition.setText(formatTime(0d));
                            playing=false;

                        }catch(Exception ef){

                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds tracks from the audio files in a folder picked through the storage access framework
     * and saves the folder's path for the next start. It expects onActivityResult to have released
     * and cleared the previous tracks and container; it only appends.
     */
    void loadDocumentTree(DocumentFile documentTree)
    {
        try{

            if (documentTree.isDirectory() && documentTree.canRead()) {

                TextView text=(TextView)findViewById(R.id.tvname);
                text.setText(documentTree.getName());


                DocumentFile[] psubDirItems = documentTree.listFiles();
                // Same ordering rule as loadProject: files by name without their last extension,
                // folders by full name, ignoring case.
                Arrays.sort(psubDirItems, new Comparator<DocumentFile>() {
                    @Override
                    public int compare(DocumentFile f1, DocumentFile f2) {
                        String nameA="";
                        String nameB="";
                        try{
                            nameA=((f1.isDirectory())?f1.getName() : f1.getName().replaceFirst("\\.[^.]*$","")).toUpperCase();
                            nameB=((f2.isDirectory())?f2.getName() : f2.getName().replaceFirst("\\.[^.]*$","")).toUpperCase();
                        }catch (Exception ef){}
                        return nameA.compareTo(nameB);
                    }
                });
                // Same track limit and counting as loadProject: 5 with an ads opt-out, otherwise
                // 100, counting only audio files.
                int maxTracks=100;
                if (adsManager.isOptedOutOfAds()) maxTracks=5;
                int it = 0;
                for (DocumentFile subdirfile : psubDirItems) {
                    if (subdirfile.isDirectory()) continue;
                    if (!isAudioFile(subdirfile.getName())) continue;
                    LinearLayout container = (LinearLayout) findViewById(R.id.tracks);

                    String name=subdirfile.getName().substring(0,subdirfile.getName().lastIndexOf("."));
                    if (name.length()>=20) name=name.substring(0,20);

                    TrackView track = new TrackView(this,it, name);
                    // The resolver turns each child's content URI into the path stored on the
                    // track.
                    track.dataPath = documentResolver.getDocumentPath(subdirfile.getUri());

                    container.addView(track);
                    container.requestLayout();
                    track.preparePlayer(false,false);
                    tracks.add(track);
                    it++;
                    if (it==maxTracks){
                        Toast.makeText(this,"Allow ads in [MENU - Ads preferences] to load more than 5 tracks.",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // The count is the size of tracks, which equals the number added here because
                // onActivityResult emptied the list first.
                showToast(tracks.size() + " audio tracks loaded.");


                //Save last opened project
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activityContext);
                // The folder's path is written with commit, which writes synchronously, and kept
                // in lastProject; onCreate later hands it to loadProject, which opens it as a
                // plain File. An exception earlier in the method skips this save and leaves the
                // previous saved folder in place.
                SharedPreferences.Editor prefEditor = sharedPref.edit();
                String filepath= documentResolver.getDocumentPath(documentTree.getUri());
                prefEditor.putString("lastopenproject", filepath);
                prefEditor.commit();
                lastProject=filepath;



            }
        }catch(Exception ef){}



    }

    /**
     * Splits seconds into hours, minutes, whole seconds and milliseconds. Minutes are padded to
     * two digits only when there are hours; seconds are always padded to two. For 3725.5 this
     * gives hours 1, minutes 2, seconds 5 and 500 ms, so "1:02:05", or "1:02:05.500" with
     * showMillis on; 65 gives "1:05" and 0 gives "0:00".
     */
    String formatTime(double seconds) {

        int hours = (int) (seconds / 3600);
        seconds = seconds - (hours * 3600);
        int minutes =0;
        try{
            // The cast applies to seconds before dividing, so this is integer division by 60.
            minutes = (int) seconds / 60;
        }catch (Exception ef){
            return "0";
        }
        seconds = seconds - (minutes * 60);
        int secs=0;
        try {
            secs = (int) seconds;
        }catch (Exception ef){
            return "0";
        }
        double millisec=0;
        try{
            millisec=(seconds-secs)*1000;
        }catch (Exception ef){
            return "0";
        }


        int milliseconds = 0;
        try {
            milliseconds = (int) (millisec);
        }catch (Exception ef){
            return "0";
        }
        String strSecs="", strMillisec="", strMiliSec="", strHrs = "", strMins = "";
        if (hours > 0) strHrs = String.valueOf(hours) + ":";
        // minutes is never negative for non-negative input, so the minutes part and the two-digit
        // seconds padding are always present.
        if (minutes >= 0) strMins = String.valueOf(minutes) + ":";
        if (hours > 0) {
            strMins = "00" + strMins;
            strMins = strMins.substring(strMins.length() - 3);
        }
        strSecs = String.valueOf(secs);
        if (minutes >= 0) {
            strSecs = "00" + strSecs;
            strSecs = strSecs.substring(strSecs.length() - 2);
        }
        // Milliseconds are left-padded to three digits, so 7 ms becomes ".007"; a zero value adds
        // no fraction at all, even with showMillis on.
        strMillisec = "000" + String.valueOf(milliseconds);
        if (milliseconds > 0) {
            strMiliSec = "." + strMillisec.substring(strMillisec.length() - 3);
        } else {
            strMiliSec = "";
        }
        if (showMillis){
        return (strHrs + strMins + strSecs + strMiliSec);
        }
        else return (strHrs + strMins + strSecs);
    }

    /**
     * Places the end marker at pos milliseconds along the selected track: margin = pos / duration
     * * markerRange + 30. With a 200000 ms track, markerRange 1000 and pos 50000, the margin is
     * 280 px.
     */
    void positionEndMarker(int pos){

        LinearLayout endmarker=(LinearLayout)findViewById(R.id.markerend);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) endmarker.getLayoutParams();

        double pixels=pos;
        double durationms=tracks.get(selectedTrack).durationMs;
        pixels=pixels/durationms;
        pixels=pixels*markerRange;
        layoutParams2.setMargins((int) pixels+30, layoutParams2.topMargin, layoutParams2.rightMargin, layoutParams2.bottomMargin);

        endmarker.setLayoutParams(layoutParams2);
    }

    /**
     * Same mapping as positionEndMarker, so both markers share one scale: position 0 sits at a 30
     * px margin and the full duration at markerRange + 30.
     */
    void positionStartMarker(int pos){

        LinearLayout startmarker=(LinearLayout)findViewById(R.id.markerstart);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) startmarker.getLayoutParams();

        double pixels=pos;
        double durationms=tracks.get(selectedTrack).durationMs;
        pixels=pixels/durationms;
        pixels=pixels*markerRange;
        layoutParams.setMargins((int) pixels+30, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

        startmarker.setLayoutParams(layoutParams);

    }

    /**
     * Markers are shown only while looping is on; GONE also takes them out of the layout.
     */
    void updateStartMarkerVisibility(){
        if (loopEnabled) {
            ((LinearLayout) findViewById(R.id.markerstart)).setVisibility(View.VISIBLE);

        }else{
            ((LinearLayout) findViewById(R.id.markerstart)).setVisibility(View.GONE);

        }
    }

    /**
     * Same rule for the end marker, called after the loop toggle and after setting the end point.
     */
    void updateEndMarkerVisibility(){
        if (loopEnabled) {

            ((LinearLayout) findViewById(R.id.markerend)).setVisibility(View.VISIBLE);

        }else{

            ((LinearLayout) findViewById(R.id.markerend)).setVisibility(View.GONE);

        }
    }

    /**
     * Sets the seek bar range, wires its listener and, once the bar is measured, sizes the loop
     * marker scale. A release seeks every track at once to progress / seekMax * duration of the
     * selected track: progress 500 of 2000 on a 240000 ms track seeks all tracks to 60000 ms.
     */
    void setupSeekBar(){
        try{
            SeekBar seekBar=(SeekBar)findViewById(R.id.seekbarplayfrontvideo);
            seekBar.setMax(seekMax);
            TextView lblposition=(TextView)findViewById(R.id.tvcurrentposition);
            seekProgress=seekBar.getProgress();
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // While the user drags, the position label follows the thumb using the same
                    // mapping as the seek; other progress changes only record the value.
                    seekProgress=progress;
                    if (seekTracking) {
                        if (playing) {
                            lblposition.setText(formatTime((double) progress / seekMax * (tracks.get(selectedTrack).durationMs / 1000d)));
                        }else{
                            try{
                                lblposition.setText(formatTime((double) progress / seekMax * (tracks.get(selectedTrack).durationMs / 1000d)));
                            }catch(Exception ef){

                            }
                        }
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    try{
                        seekTracking=true;


                    }catch(Exception ef){
                    }
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try{
                        seekTracking=false;
                        // While playing, any player not currently running is started again before
                        // all tracks are seeked to the target, so every track resumes from the
                        // same point.
                        if (playing) {
                            for (TrackView track: tracks) {
                                try{
                                    if (!track.mediaPlayer.isPlaying()) track.mediaPlayer.start();
                                }
                                catch(Exception ef){}
                            }
                            try{
                            int ms=(int)((double) seekBar.getProgress() / seekMax * tracks.get(selectedTrack).durationMs);
                            for (TrackView track: tracks) {
                                try{
                                    track.seekTo(ms);
                                }
                                catch(Exception ef){}
                            }
                            }
                            catch(Exception ef){

                            }
                        }else{
                            // When paused, every track is seeked to the same target whatever the
                            // selected track's current position, and nothing is started.
                            try{
                            int mp=tracks.get(selectedTrack).getCurrentPosition();
                            if (mp>0){
                                int ms=(int)((double) seekBar.getProgress() / seekMax * tracks.get(selectedTrack).durationMs);
                                for (TrackView track: tracks) {
                                    try{
                                        track.seekTo(ms);
                                    }
                                    catch(Exception ef){}
                                }

                            }else{
                                int ms=(int)((double) seekBar.getProgress() / seekMax * tracks.get(selectedTrack).durationMs);
                                for (TrackView track: tracks) {
                                    try{
                                        track.seekTo(ms);
                                    }
                                    catch(Exception ef){}
                                }
                            }
                            }
                            catch(Exception ef){
                            }
                        }

                    }catch(Exception ef){

                    }
                }
            });

            // Measuring waits until the bar is laid out, and the listener removes itself on its
            // first call so the sizing runs once. A bar 1200 px wide gives markerRange 1115, a
            // start marker margin of 30 and an end marker margin of 1140.
            seekBar.post(new Runnable() {
                @Override public void run() {
                    final int[] width = {1500};
                    final int[] height = {20};
                    ViewTreeObserver vto = seekBar.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // removeGlobalOnLayoutListener is the older name of the same call,
                            // used below API 16.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            width[0]=seekBar.getMeasuredWidth();
                            height[0]=seekBar.getMeasuredHeight();
                            markerRange=width[0]-85;

                            LinearLayout startmarker=(LinearLayout)findViewById(R.id.markerstart);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) startmarker.getLayoutParams();

                            layoutParams.setMargins(30, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

                            startmarker.setLayoutParams(layoutParams);

                            LinearLayout endmarker=(LinearLayout)findViewById(R.id.markerend);
                            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) endmarker.getLayoutParams();

                            layoutParams2.setMargins(width[0]-60, layoutParams2.topMargin, layoutParams2.rightMargin, layoutParams2.bottomMargin);

                            endmarker.setLayoutParams(layoutParams2);

                        }
                    });

                }
            });
        }catch (Exception ef){}
    }



    /**
     * Pauses and releases each track's MediaPlayer but leaves the TrackView objects in tracks;
     * callers clear the list afterwards. Each track is handled in its own try so one failure does
     * not leave the others unreleased.
     */
    void releasePlayers(){
        try{
            for (TrackView track: tracks) {
                try{
                    track.pausePlayback();
                    track.mediaPlayer.release();
                }catch(Exception ef){}
            }
            playing=false;
            updatePlayIcon();
        }catch(Exception ef){}

    }

    /**
     * After confirmation it drops the keep-screen-on flag, destroys the ad view and ends the
     * process with System.exit; since the process ends there, the cleanup onDestroy would do is
     * done here first.
     */
    public void  confirmExit(){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            try{
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }catch(Exception ef){}
                            try{
                                adsManager.destroyAdView();
                            }catch(Exception ef){}
                            try {
                                System.exit(0);
                            }catch(Exception ef){}
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

    }


    /**
     * Same pattern as openGetMultitracks for another web page: a missing handler app is silently
     * ignored.
     */
    public void openSurvey(){
        try {
            Intent viewIntent =
                    new  Intent("android.intent.action.VIEW",
                            Uri.parse("http://multitrackplayer.example"));
            startActivity(viewIntent);
            return ;
        }catch(Exception ef){

        }

    }

    public void openPrivacyPolicy(){
        try {
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse("https://multitrackplayer.example/multitrack-player-privacy-policy"));
            startActivity(viewIntent);
            return ;
        }catch(Exception ef){

        }

    }

    /**
     * Opens a store listing through a web URL; the system lets a store app or the browser handle
     * it.
     */
    public void openProVersion(){
        try {
            Intent viewIntent =
                    new  Intent("android.intent.action.VIEW",
                            Uri.parse("http://play.google.com/store/apps/details?id=com.example.multitrackplayerpro"));
            startActivity(viewIntent);
            return ;
        }catch(Exception ef){

        }

    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public void showToast(final String toast)
    {
        try{
            runOnUiThread(new Runnable() {
                public void run()
                {
                    Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
                }
            });
        }catch(Exception ef){}
    }


    /**
     * Asks for microphone access through the explanation dialog if it is not held; the result
     * returns under code 21, on which onRequestPermissionsResult reloads the project whatever the
     * outcome.
     */
    void requestRecordAudio(){
        try{

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!ensurePermission("RECORD_AUDIO",false,false)) {
                    ensurePermission("RECORD_AUDIO",true,true);
                }
            }
        }catch(Exception ef){}
    }

    /**
     * Only picker results under openRequestCode are acted on. A cancelled picker or missing data
     * changes nothing, so the tracks paused by openFolderPicker stay loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        try{
            super.onActivityResult(requestCode, resultCode, resultData);

            if (requestCode==otherRequestCode){

            }else if (requestCode==openRequestCode) {
                try {
                    if (resultCode == Activity.RESULT_OK && resultData != null) {
                        try{
                            // State and views are reset before the picked tree is resolved. If
                            // that reset throws, the message is shown and the tree is not loaded.
                            releasePlayers();
                            tracks.clear();
                            try{
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pitchSemitones=0;
                                    playbackSpeed=1d;
                                    setupSpinners();
                                }
                            }catch(Exception ef){}
                            currentTrack=-1;
                            selectedTrack=0;
                            MasterTrackDuration=0;
                            needsRestart=true;
                            LinearLayout container = (LinearLayout) findViewById(R.id.tracks);
                            container.removeAllViews();

                        }catch(Exception ef){
                            showToast(ef.getMessage().toString());
                            return;
                        }
                        // handleActivityResult turns the returned intent into a DocumentFile tree;
                        // an exception here is swallowed and leaves the track list empty after the
                        // reset above.
                        DocumentFile documentTree = documentResolver.handleActivityResult(resultData);

                        loadDocumentTree(documentTree);
                    }
                } catch (Exception ef) {

                }
            }
        }catch(Exception ef){}
    }



    /**
     * True from a Play until the next Pause, Stop, folder pick, load or background pause; the Play
     * item, seek handling and onPause all read it.
     */
    static boolean playing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // When this instance was launched from the launcher on top of an existing task, it
            // finishes at once so the already running instance is shown instead of a second copy.
            if (!isTaskRoot()) {
                final Intent intent = getIntent();
                final String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {

                    finish();
                    return;
                }
            }
        } catch (Exception ef) {
        }
        activityContext = this;
        // The screen stays on for the activity's lifetime; onDestroy and confirmExit clear the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try{
            getSupportActionBar().setIcon(R.drawable.icon);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);

        }catch(Exception ef){
        }

        adsManager = new AdsManager(this, true, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");



        debugText="debug text";

        if (debugMode) {
            TextView lblstatus = (TextView) findViewById(R.id.debugview);
            lblstatus.setVisibility(View.VISIBLE);
            lblstatus.setText(debugText);
        }

        // The seek bar is wired before any load, so its listener and the marker scale exist when
        // tracks arrive.
        setupSeekBar();

        // Pitch and speed rows are hidden below API 23, matching the API 23 check around
        // setupSpinners in the load paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ((LinearLayout)findViewById(R.id.layoutpitch)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.layoutspeed)).setVisibility(View.GONE);
        }

        //Read preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activityContext);
        // These preference keys are read again in onResume, after the settings screen may have
        // changed them.
        lastProject=sharedPref.getString("lastopenproject", "");
        showIndicators=sharedPref.getBoolean("showindicators", true);
        backgroundPlay=sharedPref.getBoolean("backgroundplay", false);
        try{
            // The orientation preference is stored as a string; a value that does not parse skips
            // this block and keeps the window's default. Any value other than the landscape
            // constant requests reverse landscape.
            screenOrientation=Integer.valueOf(sharedPref.getString("screenorientation", "8"));
            if(screenOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }catch(Exception ef){
        }
        // No saved folder means the demo; otherwise the saved folder is reloaded, and loadProject
        // falls back to the demo if the folder is gone.
        if (lastProject.equals("")) {
            loadDemo();
        }else {
            loadProject();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so updatePlayIcon and the loop toggle can change items later; until this runs those
        // calls find no menu.
        optionsMenu=menu;

        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes the keep-screen-on flag set in onCreate and frees the ad view.
        super.onDestroy();
        try{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch(Exception ef){}
        try{
            adsManager.destroyAdView();
        }catch(Exception ef){}
    }


    /**
     * True only while the user's finger is on the seek bar; it gates the label updates in
     * onProgressChanged.
     */
    static boolean seekTracking = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        try{
            switch (item.getItemId()) {
                case R.id.about1:{
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW");
                    viewIntent.setData(Uri.parse("https://multitrackplayer.example/multitrack-player-manual"));
                    startActivity(viewIntent);
                    break;}
                case R.id.play:{


                    // With nothing loaded, Play only shows a hint and leaves the playing state
                    // alone.
                    if (tracks==null||tracks.size()==0){
                        showToast("Load multitrack from Menu - Open multitrack.");
                    }else {
                        if (!playing) {

                            boolean fromStart = false;
                            try {
                                // A seek bar at 0 counts as starting from the beginning; that and
                                // needsRestart decide whether startPlayback restarts or resumes,
                                // and which delay is used.
                                fromStart = ((SeekBar) findViewById(R.id.seekbarplayfrontvideo)).getProgress()==0;
                            } catch (Exception ef) {
                            }
                            try {
                                // All tracks are silenced before starting so the short period
                                // before they are aligned is not heard.
                                for (TrackView track : tracks) {
                                    try {
                                        track.mediaPlayer.setVolume(0f, 0f);
                                    } catch (Exception ef) {
                                    }
                                }
                            }
                            catch(Exception ef){}
                            for (TrackView track : tracks) {
                                try {
                                    track.startPlayback(fromStart||MainActivity.needsRestart);
                                } catch (Exception ef) {
                                }
                            }
                            try {

                                playing = true;
                                try{
                                    // The delay gives every player time to start. From the start,
                                    // each track is seeked to the delay itself (1000 ms), where a
                                    // track started at 0 should be by then; when resuming, each is
                                    // seeked to the seek bar position read when the timer fires,
                                    // e.g. progress 1000 of 2000 on a 180000 ms song gives 90000
                                    // ms after 500 ms.
                                    int delay=(fromStart)? startDelay:resumeDelay;
                                    final boolean _fromStart=fromStart;
                                    // Once the players are running, align all tracks to the same position and restore volumes
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    SeekBar seekBar = (SeekBar) findViewById(R.id.seekbarplayfrontvideo);
                                                    final int ms = (int) ((double) seekBar.getProgress() / seekMax * tracks.get(selectedTrack).durationMs);

                                                    for (TrackView track : tracks) {
                                                        try {
                                                            if (!_fromStart) track.seekTo(ms);
                                                            else track.seekTo(delay);
                                                        } catch (Exception ef) {
                                                        }
                                                    }
                                                    // Volumes are restored only after alignment, ending
                                                    // the silence set before starting.
                                                    for (TrackView track : tracks) {
                                                        try {
                                                            track.applyVolume();
                                                        } catch (Exception ef) {
                                                        }
                                                    }
                                                }
                                            },
                                            delay);

                                }catch(Exception ef){}
                                // Cleared right after scheduling, so only the first Play after a
                                // load forces a restart.
                                needsRestart=false;
                            } catch (Exception ef) {
                            }
                        } else {
                            // Pause: every track is paused in place, keeping its position for the
                            // next resume.
                            for (TrackView track : tracks) {
                                try {
                                    track.pausePlayback();
                                } catch (Exception ef) {
                                }
                            }
                            playing = false;
                            if (debugMode) {
                                TextView lblstatus = (TextView) findViewById(R.id.debugview);
                              lblstatus.setText(debugText);
                            }
                        }
                        // The icon update runs after both Play and Pause.
                        updatePlayIcon();
                    }
                    break;}

                case R.id.settings:{
                    //show settings
                    Intent intent = new Intent(this, SettingsActivity2.class);
                    startActivity(intent);
                    break;}
                case R.id.open:{
                    openFolderPicker();
                    break;}
                case R.id.exit:{
                    confirmExit();
                    break;}
                case R.id.stop:{
                    try{

                        // Stop rewinds every track to 0 and shows 0:00 in the position label.
                        for (TrackView track : tracks) {
                            try {
                                track.stopPlayback();
                                track.seekTo(0);
                            } catch (Exception ef) {
                            }
                        }

                        playing=false;
                        TextView lblcurpos=(TextView)findViewById(R.id.tvcurrentposition);
                        lblcurpos.setText(formatTime(0));
                        updatePlayIcon();
                    }catch(Exception ef){

                    }
                    if (debugMode) debugText="debug text";
                    break;
                }
                case R.id.setstart:{
                    // Loop bounds come from the selected track's current position, and the markers
                    // are placed on the markerRange scale; they become visible only if looping is
                    // on.
                    loopStartMs=tracks.get(selectedTrack).getCurrentPosition();
                    positionStartMarker(loopStartMs);
                    updateStartMarkerVisibility();
                    break;
                }
                case R.id.setend:{
                    loopEndMs=tracks.get(selectedTrack).getCurrentPosition();
                    positionEndMarker(loopEndMs);
                    updateEndMarkerVisibility();
                    break;
                }
                case R.id.mute:{
                    muteAll();
                    break;
                }
                // The solo item clears mute and solo on every track.
                case R.id.solo:{
                    unmuteAll();
                    break;
                }

                case R.id.survey:{
                    openSurvey();
                    break;
                }
                case R.id.getmultitracks:{
                    openGetMultitracks();
                    break;
                }
                case R.id.demo:{
                    loadDemo();
                    break;
                }
                case R.id.privacypolicy:{
                    openPrivacyPolicy();
                    break;
                }
                case R.id.proversion:{
                    openProVersion();
                    break;
                }


                // Both ads entries hand off to the ads manager's dialogs.
                case R.id.adspreferences:
                    adsManager.showAdsPreferencesDialog();
                    break;
                case R.id.hideads:
                    adsManager.showRemoveAdsDialog();
                    break;

                case R.id.loop:

                    // Turning looping off disables the set-start and set-end items and hides the
                    // markers; turning it on enables them and shows the markers where they were
                    // last placed. loopStartMs and loopEndMs are kept either way.
                    if (loopEnabled){

                        loopEnabled=false;
                        optionsMenu.findItem(R.id.loop).setIcon(R.drawable.ic_action_refresh4);
                        MenuItem item1 =optionsMenu.findItem(R.id.setstart);
                        MenuItem item2 =optionsMenu.findItem(R.id.setend);
                        item1.setEnabled(false);
                        item2.setEnabled(false);
                        item1.setIcon(R.drawable.ic_action_loopstart);
                        item2.setIcon(R.drawable.ic_action_loopend);


                    }else{

                        loopEnabled=true;
                        optionsMenu.findItem(R.id.loop).setIcon(R.drawable.ic_action_refresh);
                        MenuItem item1 =optionsMenu.findItem(R.id.setstart);
                        MenuItem item2 =optionsMenu.findItem(R.id.setend);
                        item1.setEnabled(true);
                        item2.setEnabled(true);
                        item1.setIcon(R.drawable.ic_action_loopstart_active);
                        item2.setIcon(R.drawable.ic_action_loopend_active);


                    }

                    this.updateStartMarkerVisibility();
                    this.updateEndMarkerVisibility();
                break;
                // This item stays visible only while microphone access is missing (see
                // onPrepareOptionsMenu); choosing it starts the permission request.
                case R.id.showindicators:

                    requestRecordAudio();


                    break;
                default:
                    break;
            }

        }catch (Exception ef){}
        return super.onOptionsItemSelected(item);
    }



    /**
     * Code chosen by the latest ensurePermission call that explained a request; the dialog buttons
     * read it when pressed.
     */
    int permissionRequestCode=0;

    /**
     * Only the first grant result is checked; for image and video requested together that is image
     * access. A storage or media grant reopens the folder picker, which now passes its permission
     * check, and a denial shows a long toast. Code 21 reloads the project whether or not recording
     * was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {

            if (requestCode==3){
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openFolderPicker();
                }
                else
                {
                    Toast.makeText(this,"Access to files on the device is needed for opening multitracks. Please grant the permission.", Toast.LENGTH_LONG).show();

                    return;
                }

            } else if (requestCode == 12||requestCode == 13||requestCode == 14) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openFolderPicker();
                }
                else
                {
                    Toast.makeText(this,"Access to files on the device is needed for opening multitracks. Please grant the permission.", Toast.LENGTH_LONG).show();

                    return;
                }

            }else if (requestCode == 21) {
                {

                    try{
                            loadProject();

                    }catch(Exception ef){}
                    return;
                }
            }

        } catch (Exception e) {
        }
    }




    /**
     * Runs before the menu is shown: it sets the Play item as updatePlayIcon does, lets the ads
     * manager adjust its items and hides the indicator item once recording permission is held.
     * Below API 23 ensurePermission reports false, so that item stays visible there.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try{

            MenuItem menuitemplay = menu.findItem(R.id.play);
            String title="";
            if (playing) {
                menuitemplay.setIcon(R.drawable.ic_action_pause);
                title="Pause";
            } else {
                menuitemplay.setIcon(R.drawable.ic_action_play);
                title="Play";
            }
            menuitemplay.setTitle(title);

            try{
                adsManager.updateMenuItems(menu);
            }catch(Exception ef){}

            if (ensurePermission("RECORD_AUDIO",false,false)){
                MenuItem showindicators=menu.findItem(R.id.showindicators);
                showindicators.setVisible(false);
            }
        }catch(Exception ex){}


        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Unless background playback is enabled in the settings, leaving the screen pauses all tracks
     * and marks playback stopped, so returning needs a new Play.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            adsManager.pauseAdView();
        }catch(Exception ef){}

        try{
            if (!backgroundPlay&&playing) {

                for (TrackView track: tracks) {
                    try{
                        track.pausePlayback();
                    }catch(Exception ef){}

                }
                playing=false;
                updatePlayIcon();
            }
        }catch(Exception ef){}
    }

    /**
     * Re-reads settings that the settings screen can change. A changed indicator setting reloads
     * the saved project, rebuilding all tracks and stopping playback; orientation is requested
     * again only if its value changed. A failing parse of the orientation preference ends the
     * block.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            adsManager.updateAdVisibility();
        }catch(Exception ef){}

        try{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            backgroundPlay=sharedPref.getBoolean("backgroundplay", false);
            boolean oldShowIndicators=showIndicators;
            showIndicators=sharedPref.getBoolean("showindicators", true);
            if (oldShowIndicators!=showIndicators){
                try {
                    loadProject();
                }catch(Exception ef){}
            }
            int oldorientation=screenOrientation;
            screenOrientation=Integer.valueOf(sharedPref.getString("screenorientation", "8"));
            if (screenOrientation!=oldorientation) {
                if (screenOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }

            }

        }catch(Exception ef){}


    }

    /**
     * Rebuilds both spinners from their string arrays and selects the entries matching
     * pitchSemitones and playbackSpeed. A non-zero pitch or a speed other than 1.0 gives the
     * spinner an opaque tint; otherwise the tint is fully transparent.
     */
    void setupSpinners(){
        final Spinner pitchspinner = (Spinner) findViewById(R.id.pitch_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> pitchadapter = ArrayAdapter.createFromResource(this,
                R.array.pitch_array, R.layout.spinner_layout_menu);
        // Specify the layout to use when the list of choices appears
        pitchadapter.setDropDownViewResource(R.layout.spinner_layout_menu_dropdown);
        // Apply the adapter to the spinner
        pitchspinner.setAdapter(pitchadapter);
        pitchspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Entries are parsed as whole semitone counts, and each track gets the ratio
                    // from TrackView.semitoneToRatio.
                    pitchSemitones  = Integer.parseInt(parent.getItemAtPosition(position).toString());
                    if (pitchSemitones==0) pitchspinner.setBackgroundColor(Color.parseColor("#00da1212"));
                    else pitchspinner.setBackgroundColor(Color.parseColor("#ffda1212"));

                    // Until the first selection callback has run, the value is only recorded;
                    // after that each selection is applied to every loaded track. Later rebuilds
                    // do not reset the flag.
                    if (pitchedSpinnerReady){
                        try {
                            for (TrackView t:tracks) {
                                try{
                                    t.setPitch(TrackView.semitoneToRatio(pitchSemitones));
                                }catch (Exception ef){}
                            }
                        }catch (Exception ef){}
                    }
                    pitchedSpinnerReady=true;
                }catch (Exception ef){}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String[] pitchvalues=getResources().getStringArray(R.array.pitch_array);
        // Selects the entry whose text equals the current semitone count; with no match the
        // spinner keeps the adapter's default position.
        for (int index=0;index<pitchvalues.length;index++){
            if (pitchvalues[index].equals(String.valueOf(pitchSemitones))){
                pitchspinner.setSelection(index);
                break;
            }
        }

        final Spinner speedspinner = (Spinner) findViewById(R.id.speed_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> speedadapter = ArrayAdapter.createFromResource(this,
                R.array.speed_array, R.layout.spinner_layout_menu);
        // Specify the layout to use when the list of choices appears
        speedadapter.setDropDownViewResource(R.layout.spinner_layout_menu_dropdown);
        // Apply the adapter to the spinner
        speedspinner.setAdapter(speedadapter);
        speedspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    String selected=parent.getItemAtPosition(position).toString();
                    // Entries carry an x suffix that is stripped before parsing, so an entry
                    // "1.5x" becomes 1.5.
                    selected=selected.replace("x","");
                    playbackSpeed  = Double.parseDouble(selected);

                    if (playbackSpeed==1) speedspinner.setBackgroundColor(Color.parseColor("#00da1212"));
                    else speedspinner.setBackgroundColor(Color.parseColor("#ffda1212"));


                    // Same first-callback rule as the pitch spinner, tracked by speedSpinnerReady.
                    if (speedSpinnerReady){
                        try {
                            for (TrackView t:tracks) {
                                try{
                                    t.setPlaybackSpeed((float)playbackSpeed);
                                }catch (Exception ef){}
                            }
                        }catch (Exception ef){}
                    }

                    speedSpinnerReady=true;

                }catch (Exception ef){

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String[] speedvalues=getResources().getStringArray(R.array.speed_array);
        for (int index=0;index<speedvalues.length;index++){
            // Entries are compared as parsed numbers, so "1x" and "1.0x" both match a speed of
            // 1.0.
            double speed=Double.parseDouble(speedvalues[index].replace("x",""));
            if (speed==playbackSpeed){
                speedspinner.setSelection(index);
                break;
            }
        }

    }
}
