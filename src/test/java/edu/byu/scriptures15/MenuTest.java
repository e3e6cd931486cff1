/*
 * Checks the book grid's options menu and the screens it opens, with the core installed and the
 * grid reached through the splash before each test. Menu titles are read by letting the activity
 * fill a RoboMenu, and each choice is checked through the intent the grid starts. Settings is
 * started for a result, and the returned result makes the grid redraw from the changed preference.
 * Help picks its day or night page from the night_mode preference, and About shows its text
 * without starting anything.
 */
package edu.byu.scriptures15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.LinearLayout;

import edu.byu.scriptures15.app.HelpActivity;
import edu.byu.scriptures15.app.OptionMenuHandler;
import edu.byu.scriptures15.app.Preferences;
import edu.byu.scriptures15.citations.CitationBookGridActivity;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** The options menu, Settings, Help and About. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private CitationBookGridActivity grid;

    @Before
    public void setUp() throws Exception {
        Device.wipe(Device.SCI);
        Device.installCore();
        Device.start();
        // The splash is started first, and the grid is the activity it starts next.
        grid = Device.openNext();
    }

    @After
    public void tearDown() {
        Device.wipe(Device.SCI);
    }

    /**
     * Fills a fresh RoboMenu through onCreateOptionsMenu and joins the item titles with "|", for
     * example "Settings|About|Help" for three items.
     */
    private static String titles(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(titles.length() > 0 ? "|" : "").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }

    /**
     * Clicks a menu item and returns the next intent the grid started, which is null if nothing
     * was started.
     */
    private Intent choose(int item) {
        shadowOf(grid).clickMenuItem(item);
        return shadowOf(grid).getNextStartedActivity();
    }

    @Test
    public void menuOpensEachScreenAndOffersGospelLibraryOnlyWhileMissing() throws Exception {
        assertEquals("Settings|About|Get Gospel Library|Help", titles(grid));
        assertEquals(AboutActivity.class.getName(), choose(OptionMenuHandler.ABOUT).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), choose(OptionMenuHandler.HELP).getComponent().getClassName());
        shadowOf(grid).clickMenuItem(OptionMenuHandler.PREFERENCES);
        ShadowActivity.IntentForResult settings = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Preferences.class.getName(), settings.intent.getComponent().getClassName());
        // The request code is the PREFERENCES item id, which the grid receives back with the
        // result.
        assertEquals(OptionMenuHandler.PREFERENCES, settings.requestCode);

        // While the package is not installed, this item opens its web page with a VIEW intent.
        Intent web = choose(OptionMenuHandler.DOWNLOAD);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://tech.lds.org/wiki/index.php/Gospel_Library_for_Android", web.getDataString());
        PackageInfo gospelLibrary = new PackageInfo();
        gospelLibrary.packageName = "org.lds.ldssa";
        // Once a package with this name is installed, the menu drops the third item and keeps the
        // other three.
        shadowOf(grid.getPackageManager()).installPackage(gospelLibrary);
        assertEquals("Settings|About|Help", titles(grid));
    }

    @Test
    public void switchChangedInSettingsRedrawsBookGridOnReturn() throws Exception {
        shadowOf(grid).clickMenuItem(OptionMenuHandler.PREFERENCES);
        ShadowActivity.IntentForResult request = shadowOf(grid).getNextStartedActivityForResult();
        Preferences settings = Device.open(request.intent);
        for (String key : new String[] { "grid_mode", "display_counts", "hide_zeroes", "night_mode" }) {
            assertTrue(settings.findPreference(key) instanceof TwoStatePreference);
        }
        ((TwoStatePreference) settings.findPreference("grid_mode")).setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("grid_mode", false));
        settings.finish();

        // The result arrives as RESULT_CANCELED with no data, so the redraw has to come from
        // reading the preference and not from the result code; grid mode leaves a single child in
        // gridSpace.
        shadowOf(grid).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, ((LinearLayout) grid.findViewById(R.id.gridSpace)).getChildCount());
    }

    @Test
    public void helpLoadsDayOrNightPageFromAssetsAndBackCloses() throws Exception {
        HelpActivity help = Device.open(choose(OptionMenuHandler.HELP));
        assertEquals("file:///android_asset/help.html",
                shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        // Committed synchronously, so the next Help screen sees night mode when it is created.
        PreferenceManager.getDefaultSharedPreferences(grid).edit().putBoolean("night_mode", true).commit();
        HelpActivity night = Device.open(choose(OptionMenuHandler.HELP));
        assertEquals("file:///android_asset/nhelp.html",
                shadowOf((WebView) night.findViewById(R.id.webview)).getLastLoadedUrl());
        // Both asset pages must exist and mention Settings.
        for (String page : new String[] { "help.html", "nhelp.html" }) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page)) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Settings"));
            }
        }
        night.findViewById(R.id.backButton).performClick();
        assertTrue(night.isFinishing());
    }

    @Test
    public void aboutShowsTitleVersionCreditsAndLink() throws Exception {
        AboutActivity about = Device.open(choose(OptionMenuHandler.ABOUT));
        String shown = Device.visibleText(about);
        // visibleText joins the screen's visible strings with newlines, so the title and version
        // must be adjacent lines.
        assertTrue(shown, shown.contains("Scripture Citation Index\nVersion 1.5\n"));
        assertTrue(shown, shown.contains("Brigham Young University\nhttp://citation-index.example/\n"));
        // Opening About alone must not start another activity, such as the link.
        assertNull(Device.nextStarted(100));
    }
}
