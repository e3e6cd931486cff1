/*
 * Exercises the splash screen's first-start download against a local download server process that
 * each test starts and stops around a wiped sci folder. The download base address comes from the
 * sci.download.url system property, so each test sets it before starting the splash and tearDown
 * clears it. Success is checked through the splash restarting itself and then opening the book
 * grid; failures are checked through the alert dialog's title, message and buttons. The SD card
 * case replaces the security manager to catch the exit status that the dialog's OK button
 * requests.
 */
package edu.byu.scriptures15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import edu.byu.scriptures15.citations.CitationBookGridActivity;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The first start's download, its failure and retry, and no SD card. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The core database the download has to produce; tests check that it exists afterwards, or
     * that it does not after a failed check.
     */
    private static final File CORE = new File(Device.SCI, "core/core.2.db");
    /**
     * The download folder's local config: the first test reads the installed version from it, and
     * the damage test writes one before start.
     */
    private static final File LOCAL_CONFIG = new File(Device.SCI, "download/.downloadConfig");
    private Process server;
    /**
     * A one-element array so Device.startDownloadServer can hand back the server's base address,
     * which tests read as url[0].
     */
    private final String[] url = new String[1];

    @Before
    public void setUp() throws Exception {
        Device.wipe(Device.SCI);
        server = Device.startDownloadServer(url);
    }

    @After
    public void tearDown() {
        server.destroy();
        System.clearProperty("sci.download.url");
        Device.wipe(Device.SCI);
    }

    /**
     * Expects the splash to start a fresh SplashActivity within 20 seconds and finish itself;
     * opening that restart must then start the book grid within 10 seconds.
     */
    private void assertOpensBookGrid(Activity splash) throws Exception {
        Intent restart = Device.nextStarted(20000);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Device.open(restart);
        Intent grid = Device.nextStarted(10000);
        assertEquals(CitationBookGridActivity.class.getName(), grid.getComponent().getClassName());
    }

    /**
     * Polls for up to 20 seconds until the most recent alert dialog is showing, then returns it;
     * the test fails on timeout.
     */
    private static AlertDialog awaitDialog() throws InterruptedException {
        assertTrue(Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartDownloadsCoreShowsProgressAndOpensBookGrid() throws Exception {
        System.setProperty("sci.download.url", url[0]);
        Activity splash = Device.start();
        assertOpensBookGrid(splash);
        assertTrue(CORE.isFile());
        // The config written by the download records version 2, matching the core.2 names.
        assertTrue(Files.readString(LOCAL_CONFIG.toPath()).contains("version=\"2\""));
        TextView title = splash.findViewById(R.id.activityTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Installing the citation index", title.getText().toString());
        assertEquals("Download succeeded", ((TextView) splash.findViewById(R.id.progressMessage)).getText().toString());

        // The installed download matches the version: with the server gone, nothing is fetched.
        server.destroy();
        // Waits for the server process to exit, so the next start can't reach it.
        server.waitFor();
        // With the core gone, the restart has to rebuild it without the server, which the check
        // after the restart confirms.
        CORE.delete();
        assertOpensBookGrid(Device.start());
        assertTrue(CORE.isFile());
    }

    @Test
    public void damagedPartFailsVerification() throws Exception {
        System.setProperty("sci.download.url", url[0]);
        LOCAL_CONFIG.getParentFile().mkdirs();
        // A version 2 config naming core.2.zip with its own checksum and size; the test expects
        // the delivered file to fail that checksum and no core to be left behind.
        Files.writeString(LOCAL_CONFIG.toPath(), "<config version=\"2\"><file src=\"core.2.zip\" dest=\"core\""
                + " md5=\"00000000000000000000000000000000\" size=\"10\"/></config>");
        Device.start();
        AlertDialog dialog = awaitDialog();
        assertEquals("The download failed: core.2.zip arrived damaged (its checksum does not match)",
                shadowMessage(dialog));
        assertFalse(CORE.exists());
    }

    @Test
    public void failedDownloadShowsReasonAndRetryDownloadsAgain() throws Exception {
        // A local address the test expects to be unreachable, so the first fetch of core.2.xml
        // fails.
        System.setProperty("sci.download.url", "http://127.0.0.1:9/");
        Activity splash = Device.start();
        AlertDialog dialog = awaitDialog();
        assertEquals("Download stopped", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        assertTrue(shadowMessage(dialog).startsWith("The download failed: unable to fetch http://127.0.0.1:9/core.2.xml"));

        // The address points at the live server before Retry is pressed, so the retry succeeds and
        // the same splash goes on to the book grid.
        System.setProperty("sci.download.url", url[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpensBookGrid(splash);
    }

    @Test
    public void quitClosesSplashAfterFailedDownload() throws Exception {
        System.setProperty("sci.download.url", "http://127.0.0.1:9/");
        Activity splash = Device.start();
        // The negative button quits; the splash must be finishing within one second.
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Device.await(splash::isFinishing, 1000));
    }

    @Test
    public void noWritableSdCardAndNoCoreShowsFatalDialogAndOkExits() throws Exception {
        Device.mountSdCard(Environment.MEDIA_UNMOUNTED);
        Device.bindDownloadService();
        // The splash is built directly here, after the SD card is unmounted and the download
        // service bound.
        org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup();
        // The download service also tries the download, so the fatal dialog is found by its title.
        AlertDialog[] fatal = new AlertDialog[1];
        // Scans every shown dialog and keeps the one titled No SD card, because the service's own
        // failure dialog can also be showing.
        assertTrue(Device.await(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                if ("No SD card".equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) shown).getTitle()))) {
                    fatal[0] = (AlertDialog) shown;
                }
            }
            return fatal[0] != null;
        }, 10000));
        AlertDialog dialog = fatal[0];
        // No activity may start while the fatal dialog is up.
        assertNull(Device.nextStarted(200));

        SecurityManager previous = System.getSecurityManager();
        final int[] status = { 0 };
        // checkPermission allows everything, so only checkExit acts: it records the status and
        // throws, so System.exit does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The condition never holds, so this only lets 100 ms pass for an exit that is reached
            // after the click.
            Device.await(() -> false, 100);
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored even when the exit's SecurityException was thrown.
            System.setSecurityManager(previous);
        }
        // OK must have requested exit status -1.
        assertEquals(-1, status[0]);
    }

    private static String shadowMessage(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }
}
