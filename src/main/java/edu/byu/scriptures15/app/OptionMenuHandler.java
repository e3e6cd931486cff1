/*
 * Static helpers that activities delegate to for building and handling the options menu.
 * onCreateOptionsMenu adds Settings, About and Help, plus a "Get Gospel Library" item only while
 * the package org.lds.ldssa is not found. The result of that package lookup is kept in two static
 * flags shared by every activity in the process. onMenuItemSelected maps each item ID to an
 * activity, and Settings is started for a result with PREFERENCES as the request code, so callers
 * can redraw in onActivityResult.
 */
package edu.byu.scriptures15.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import edu.byu.scriptures15.AboutActivity;

/**
 * Initialize, and handle, the list of menu items we show to the user.
 */

public class OptionMenuHandler {
    public static final int SEARCH = 1;
    public static final int SEARCH_SCRIP = 2;
    public static final int PREFERENCES = 3;
    public static final int ABOUT = 4;
    public static final int DOWNLOAD = 5;
    public static final int HELP = 6;

    /**
     * Cache whether we have checked for the Gospel Library app or not
     */
    private static boolean haveCheckedGospelLibrary = false;

    /**
     * Cache whether we found the Gospel Library on this device
     */
    private static boolean haveGospelLibrary = false;

    public static boolean onCreateOptionsMenu(Menu menu, Context context) {
        menu.add(0, PREFERENCES, 2, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, ABOUT, 3, "About").setIcon(android.R.drawable.ic_menu_info_details);
        // The package manager is queried only when the flag is clear: once per process, or again
        // after the download item was chosen.
        if (haveCheckedGospelLibrary == false) {
            PackageManager pkgMgr = context.getPackageManager();
            try {
                // When the package is absent, this throws NameNotFoundException, so
                // haveGospelLibrary stays false.
                ApplicationInfo ai = pkgMgr.getApplicationInfo("org.lds.ldssa", 0);
                if (ai.packageName.equals("org.lds.ldssa")) {
                    haveGospelLibrary = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("OptionMenuHandler", "Unable to get application info");
            }
            // The flag is set even after a failed lookup, so a missing app is not re-queried every
            // time the menu is built.
            haveCheckedGospelLibrary = true;
        }
        // haveGospelLibrary is only ever set to true, so once the app is found, the item stays
        // hidden for the rest of the process.
        if (haveGospelLibrary == false)
            menu.add(0, DOWNLOAD, 4, "Get Gospel Library").setIcon(android.R.drawable.ic_menu_manage);
        menu.add(0, HELP, 5, "Help").setIcon(android.R.drawable.ic_menu_help);

        return true;
    }

    public static boolean onMenuItemSelected(Activity activity, int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case PREFERENCES:
            activity.startActivityForResult(new Intent(activity, Preferences.class), PREFERENCES);
            return true;
        case ABOUT:
            activity.startActivity(new Intent(activity, AboutActivity.class));
            return true;
        case DOWNLOAD:
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://tech.lds.org/wiki/index.php/Gospel_Library_for_Android")));
            // Clearing the flag makes the next menu build check again, after the user may have
            // installed the app.
            haveCheckedGospelLibrary = false;
            return true;
        case HELP:
            activity.startActivity(new Intent(activity, HelpActivity.class));
            return true;
        }

        // Returning false lets the calling activity fall back to its superclass handling.
        return false;
    }
}
