/*
 * Shows the help page from the app's bundled assets in a WebView, choosing the page, background
 * color and nav-bar drawables from the "night_mode" preference, which is read once when the
 * activity is created. It also reports a "sci_help" analytics event, and its back button simply
 * closes the screen.
 */
package edu.byu.scriptures15.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import edu.byu.scriptures15.R;
import edu.byu.scriptures15.util.Analytics;

/**
 * Serves up a help screen from the local assets. Will load either a daytime or
 * nighttime version depending on the settings.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SciApplication sciApp = (SciApplication) getApplication();
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this.getBaseContext());
        // The false default means a device that has never saved this setting gets the daytime
        // page.
        boolean nightMode = settings.getBoolean("night_mode", false);

        Analytics.report(sciApp, "sci_help", "");

        // The layout must be inflated first, or the findViewById lookups below would return null.
        setContentView(R.layout.help_view);

        RelativeLayout navBar = (RelativeLayout) findViewById(R.id.gridNavBar);
        Button backButton = (Button) findViewById(R.id.backButton);
        if (nightMode) {
            navBar.setBackgroundResource(R.drawable.top_menu_background_nm);
            backButton.setBackgroundResource(R.drawable.back_button_nm_9);
        } else {
            navBar.setBackgroundResource(R.drawable.top_menu_background);
            backButton.setBackgroundResource(R.drawable.back_button_9);
        }

        WebView webview = (WebView) findViewById(R.id.webview);
        // The background is set to match the page so that the view's area before and around the
        // content does not contrast with it.
        if (nightMode) {
            webview.setBackgroundColor(Color.BLACK);
            webview.loadUrl("file:///android_asset/nhelp.html");
        } else {
            webview.setBackgroundColor(Color.WHITE);
            webview.loadUrl("file:///android_asset/help.html");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever activity launched help; nothing else is cleaned
                // up.
                finish();
            }
        });
    }
}
