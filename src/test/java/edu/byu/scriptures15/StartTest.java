/*
 * Checks startup when the core database is already installed: the splash opens the book grid,
 * whose sections are built from the core. It also checks that a splash stopped before binding
 * leaves no bound service connection, and that book lookup returns null when the core folder is
 * missing. Each test starts from a freshly installed core and wipes the sci folder afterwards.
 */
package edu.byu.scriptures15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.byu.scriptures15.app.SciApplication;
import edu.byu.scriptures15.citations.CitationBookGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start with the core present. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Device.wipe(Device.SCI);
        Device.installCore();
    }

    @After
    public void tearDown() {
        Device.wipe(Device.SCI);
    }

    @Test
    public void splashOpensBookGridFromCoreDatabase() throws Exception {
        Activity splash = Device.start();
        // The splash has up to 10 seconds to start the grid.
        Intent next = Device.nextStarted(10000);
        assertEquals(CitationBookGridActivity.class.getName(), next.getComponent().getClassName());
        // Back from the book grid leaves the app instead of returning to the splash.
        assertTrue(splash.isFinishing());

        CitationBookGridActivity grid = Device.open(next);
        LinearLayout space = grid.findViewById(R.id.gridSpace);
        // The grid space alternates headings and grids, so child 0 is the Old Testament heading,
        // child 1 its 39-book grid and child 9 the last grid.
        assertEquals(10, space.getChildCount());
        assertEquals("Old Testament", ((TextView) space.getChildAt(0)).getText().toString());
        GridView ot = (GridView) space.getChildAt(1);
        assertEquals(39, ot.getAdapter().getCount());
        TextView genesis = (TextView) ot.getAdapter().getView(0, null, ot);
        assertEquals("Gen", genesis.getText().toString());
        GridView pgp = (GridView) space.getChildAt(9);
        assertEquals("A of F", ((TextView) pgp.getAdapter().getView(5, null, pgp)).getText().toString());
        assertTrue(new java.io.File(Device.SCI, "core/core.2.db").isFile());
    }

    @Test
    public void splashStoppedBeforeItBindsLeavesNoBinding() throws Exception {
        Device.mountSdCard(Environment.MEDIA_MOUNTED);
        Device.bindDownloadService();
        // The splash is stopped right after start, before it can bind to the download service.
        Robolectric.buildActivity(SplashActivity.class).create().start().stop();
        // Gives the splash up to 10 seconds to start a next activity, if it does, before the
        // bindings are checked.
        Device.nextStarted(10000);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void withoutCoreFolderBookLookupReturnsNull() {
        // The core that setUp installed is wiped again, so initialization finds no core folder.
        Device.wipe(Device.SCI);
        Device.mountSdCard(Environment.MEDIA_MOUNTED);
        SciApplication app = (SciApplication) RuntimeEnvironment.getApplication();
        app.initializeApplication(new Handler());
        assertNull(app.getBook(0));
    }
}
