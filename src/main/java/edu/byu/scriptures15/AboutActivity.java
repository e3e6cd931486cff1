package edu.byu.scriptures15;

import android.app.Activity;
import android.os.Bundle;

import edu.byu.scriptures15.app.SciApplication;
import edu.byu.scriptures15.util.Analytics;

/**
 * Shows the app's title, version, credits and web link: the splash screen's texts, without its
 * download progress.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.report((SciApplication) getApplication(), "sci_about", "");
        setContentView(R.layout.splash);
    }
}
