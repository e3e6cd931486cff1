package edu.byu.scriptures15.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import edu.byu.scriptures15.R;

/**
 * The settings screen: the switches grid_mode, display_counts, hide_zeroes and night_mode, kept in
 * the default shared preferences that the screens read.
 */
public class Preferences extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
