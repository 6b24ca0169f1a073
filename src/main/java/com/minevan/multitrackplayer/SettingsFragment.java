/*
 * Shows the app's preference screen by inflating R.xml.preferences into a framework
 * PreferenceFragment; an inflation failure is caught and leaves the screen empty.
 */
package com.minevan.multitrackplayer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState)
{
        super.onCreate(savedInstanceState);
        try {
        addPreferencesFromResource(R.xml.preferences);

        } catch (Exception exception) {

        }
}
}
