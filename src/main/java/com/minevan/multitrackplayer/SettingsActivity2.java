package com.minevan.multitrackplayer;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows SettingsFragment as the whole content. MainActivity reads the changed values in onResume.
 */
public class SettingsActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
