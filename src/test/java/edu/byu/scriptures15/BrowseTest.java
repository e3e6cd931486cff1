/*
 * Drives the citation screens on a core database built from stubs/core.sql: book grid, chapter
 * grid, citation list and document. Robolectric records the activities a screen starts rather than
 * launching them, so each step takes the next started intent with Device.nextStarted and opens it
 * with Device.open. Display switches are written to the default shared preferences before a screen
 * is created or resumed, because the screens read them at those points. Each test wipes and
 * reinstalls the SD card folder, so a test that edits the database does not affect the others.
 */
package edu.byu.scriptures15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import edu.byu.scriptures15.citations.CitationBookGridActivity;
import edu.byu.scriptures15.citations.CitationChapterActivity;
import edu.byu.scriptures15.citations.CitationDocumentActivity;
import edu.byu.scriptures15.citations.CitationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The book grid, its books, chapters, citations and documents. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Before
    public void setUp() throws Exception {
        // A fresh core for every test, since the chapter test inserts a citation row.
        Device.wipe(Device.SCI);
        Device.installCore();
    }

    @After
    public void tearDown() {
        Device.wipe(Device.SCI);
    }

    /**
     * commit writes synchronously, so a screen created or resumed right after sees the new value.
     */
    private static void set(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, value).commit();
    }

    /**
     * With the core installed, the splash screen's first started activity is the book grid.
     */
    private static CitationBookGridActivity bookGrid() throws Exception {
        Device.start();
        return Device.openNext();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Robolectric's shadow keeps the resource id the background came from, so tests compare ids
     * rather than images.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void bookGridFollowsGridModeCountsAndNightModeAndRedrawsOnResume() throws Exception {
        set("grid_mode", true);
        set("display_counts", true);
        Device.start();
        // The grid is built by hand from the splash's intent so that the same controller can be
        // paused and resumed later.
        Intent intent = Device.nextStarted(20000);
        ActivityController<CitationBookGridActivity> controller =
                Robolectric.buildActivity(CitationBookGridActivity.class, intent).setup();
        LinearLayout space = controller.get().findViewById(R.id.gridSpace);
        // Grid mode puts every book into a single compact grid.
        assertEquals(1, space.getChildCount());
        GridView compact = (GridView) space.getChildAt(0);
        assertEquals(94, compact.getAdapter().getCount());
        // A cell shows the abbreviation, a newline, then the citation count in brackets.
        assertEquals("Gen\n[7]", text(compact.getAdapter().getView(0, null, compact)));
        assertEquals("Matt\n[1]", text(compact.getAdapter().getView(39, null, compact)));
        // Backgrounds vary by position in the compact grid: cells 0, 39, 66, 85 and 88 each use a
        // different drawable.
        assertEquals(R.drawable.grid_button, background(compact.getAdapter().getView(0, null, compact)));
        assertEquals(R.drawable.grid_button4, background(compact.getAdapter().getView(39, null, compact)));
        assertEquals(R.drawable.grid_button5, background(compact.getAdapter().getView(66, null, compact)));
        assertEquals(R.drawable.grid_button2, background(compact.getAdapter().getView(85, null, compact)));
        assertEquals(R.drawable.grid_button1, background(compact.getAdapter().getView(88, null, compact)));

        set("grid_mode", false);
        set("display_counts", false);
        set("night_mode", true);
        // Pausing and resuming makes the screen read the changed switches and rebuild its grids.
        controller.pause().resume();
        // In list mode the children alternate heading and grid: child 1 is the first grid, child 4
        // a heading and child 5 the grid after it, so 10 children make 5 pairs.
        assertEquals(10, space.getChildCount());
        assertEquals("Book of Mormon", text(space.getChildAt(4)));
        // Night mode draws headings in opaque light grey.
        assertEquals(0xFFCCCCCC, ((TextView) space.getChildAt(4)).getCurrentTextColor());
        GridView ot = (GridView) space.getChildAt(1);
        assertEquals("Gen", text(ot.getAdapter().getView(0, null, ot)));
        assertEquals(R.drawable.grid_button_nm, background(ot.getAdapter().getView(0, null, ot)));
        RelativeLayout nav = controller.get().findViewById(R.id.gridNavBar);
        assertEquals(R.drawable.top_menu_background_nm, background(nav));
    }

    @Test
    public void bookWithChaptersOpensChapterGridAndBookWithoutOpensCitationList() throws Exception {
        LinearLayout space = bookGrid().findViewById(R.id.gridSpace);
        GridView ot = (GridView) space.getChildAt(1);
        ot.getAdapter().getView(0, null, ot).performClick();
        // A book with chapters opens the chapter grid, with the book id as an int extra.
        Intent chapters = Device.nextStarted(1000);
        assertEquals(CitationChapterActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(101, chapters.getIntExtra("id", 0));

        GridView bom = (GridView) space.getChildAt(5);
        bom.getAdapter().getView(0, null, bom).performClick();
        // A book without chapters opens the citation list directly. The list takes its book and
        // chapter as string extras, and here the chapter extra is left out.
        Intent list = Device.nextStarted(1000);
        assertEquals(CitationListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("301", list.getStringExtra("cla_b"));
        assertEquals(null, list.getStringExtra("cla_c"));
    }

    @Test
    public void chapterGridShowsChaptersCountsHidesEmptyAndOpensCitations() throws Exception {
        set("display_counts", true);
        set("hide_zeroes", true);
        set("night_mode", true);
        // A citation of the whole book has no chapter.
        SQLiteDatabase core = SQLiteDatabase.openDatabase(Device.SCI + "/core/core.2.db", null, 0);
        // Inserted before the grid opens, so this row is already in place when the chapter grid
        // counts chapters.
        core.execSQL("INSERT INTO citation (book_id) VALUES (101)");
        core.close();
        GridView ot = (GridView) ((LinearLayout) bookGrid().findViewById(R.id.gridSpace)).getChildAt(1);
        ot.getAdapter().getView(0, null, ot).performClick();
        Intent genesis = Device.nextStarted(1000);
        CitationChapterActivity chapters = Device.open(genesis);
        assertEquals("Genesis", text(chapters.findViewById(R.id.scriptureRef)));
        assertEquals(R.drawable.back_button_nm_9, background(chapters.findViewById(R.id.booksButton)));
        GridView grid = chapters.findViewById(R.id.chapterGridView);
        // With hide_zeroes only chapters that have citations appear, and the book-level row adds
        // no cell: here chapters 1, 2 and 3.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("1\n[5]", text(grid.getAdapter().getView(0, null, grid)));
        assertEquals("3\n[1]", text(grid.getAdapter().getView(2, null, grid)));

        // Cell 1 is chapter 2, passed to the list as the string "2".
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent list = Device.nextStarted(1000);
        assertEquals(CitationListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("101", list.getStringExtra("cla_b"));
        assertEquals("2", list.getStringExtra("cla_c"));

        set("hide_zeroes", false);
        set("display_counts", false);
        // A new activity from the same intent, so it reads the switches just changed: all 50
        // chapters, without counts.
        GridView all = ((CitationChapterActivity) Device.open(genesis)).findViewById(R.id.chapterGridView);
        assertEquals(50, all.getAdapter().getCount());
        assertEquals("50", text(all.getAdapter().getView(49, null, all)));
        // The books button finishes this screen rather than starting another.
        chapters.findViewById(R.id.booksButton).performClick();
        assertTrue(chapters.isFinishing());

        // Restored from a saved state that lacks the book, it reads the book from the intent.
        CitationChapterActivity restored = Robolectric.buildActivity(CitationChapterActivity.class, genesis)
                .create(new Bundle()).start().resume().get();
        assertEquals("Genesis", text(restored.findViewById(R.id.scriptureRef)));
    }

    /**
     * The first nextStarted takes the splash's start of the book grid, so later calls see only
     * starts made by the screen under test.
     */
    private static CitationListActivity citations(String book, String chapter) throws Exception {
        Device.start();
        Device.nextStarted(20000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitationListActivity.class)
                .putExtra("cla_b", book);
        if (chapter != null) {
            intent.putExtra("cla_c", chapter);
        }
        return Device.open(intent);
    }

    /**
     * Labels come from the group views the adapter builds, as the user would see them.
     */
    private static String[] groups(CitationListActivity list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        String[] labels = new String[adapter.getGroupCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = text(adapter.getGroupView(i, false, null, list.getExpandableListView()));
        }
        return labels;
    }

    @Test
    public void citationListGroupsPassagesAndOpensDocuments() throws Exception {
        CitationListActivity list = citations("101", "1");
        // For book 101 and chapter 1 there are three groups: the whole chapter, then two verse
        // passages.
        assertEquals("Gen. 1|Gen. 1:1|Gen. 1:26-27", String.join("|", groups(list)));

        ExpandableListView view = list.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getChildrenCount(1));
        String[] children = new String[3];
        for (int i = 0; i < 3; i++) {
            TwoLineListItem child = (TwoLineListItem) adapter.getChildView(1, i, i == 2, null, view);
            // Each child shows its source and speaker on the first line and its title on the
            // second.
            children[i] = child.getText1().getText() + " / " + child.getText2().getText();
        }
        assertEquals("1995\u2013A:5, Gordon B. Hinckley / The Light of Creation", children[0]);
        assertEquals("JD 1:50, Brigham Young / Discourse on the Creation", children[1]);
        assertEquals("TPJS 301, Joseph Smith / Teachings of the Prophet Joseph Smith", children[2]);

        view.expandGroup(1);
        View tpjs = adapter.getChildView(1, 2, true, null, view);
        // Flat position 4 with group 0 collapsed and group 1 expanded: group 0 at 0, group 1 at 1,
        // its children at 2, 3 and 4, so this is the third child.
        assertTrue(view.performItemClick(tpjs, 4, 0));
        Intent document = Device.nextStarted(1000);
        assertEquals(CitationDocumentActivity.class.getName(), document.getComponent().getClassName());
        assertEquals(3, document.getIntExtra("cda_cid", 0));
        // Citation id and talk id travel as int extras.
        assertEquals(270301, document.getIntExtra("cda_tid", 0));

        list.findViewById(R.id.chaptersButton).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void citationListManagesNoCursorThatItsAdapterCloses() throws Exception {
        CitationListActivity list = citations("101", "1");
        ExpandableListView view = list.getExpandableListView();
        // Expanding group 1 and building one of its child views makes the adapter open that
        // group's children cursor. Collapsing the group lets the adapter close it, and the check
        // below fails if the activity was also managing that cursor.
        view.expandGroup(1);
        list.getExpandableListAdapter().getChildView(1, 0, false, null, view);
        view.collapseGroup(1);
        // The activity requeries its managed cursors when it restarts; a closed one throws there.
        for (Cursor cursor : shadowOf(list).getManagedCursors()) {
            assertFalse(cursor.isClosed());
        }
    }

    @Test
    public void citationListLabelsJstHeadnotesAndBooksWithoutChapters() throws Exception {
        // Without a chapter the list covers the whole book, including headnote and JST passages,
        // in this order.
        assertEquals("Gen. 1|Gen. 3 Headnote|Gen. 1:1|Gen. 2:7 (JST)|Gen. 1:26-27",
                String.join("|", groups(citations("101", null))));
        // Book 301 has no chapters; its only group is labelled Title Page.
        CitationListActivity title = citations("301", null);
        assertEquals("Title Page", String.join("|", groups(title)));
        TwoLineListItem child = (TwoLineListItem) title.getExpandableListAdapter()
                .getChildView(0, 0, true, null, title.getExpandableListView());
        // Here the child's first line shows the source and speaker, with no chapter or verse.
        assertEquals("1995\u2013A:7, Gordon B. Hinckley", child.getText1().getText().toString());
    }

    private static CitationDocumentActivity document(int cid, int talkId) throws Exception {
        Device.start();
        Device.nextStarted(20000);
        // The helper has already taken the splash's start, so the caller opens this intent
        // directly.
        return Device.open(new Intent(RuntimeEnvironment.getApplication(), CitationDocumentActivity.class)
                .putExtra("cda_cid", cid).putExtra("cda_tid", talkId));
    }

    private static String loaded(CitationDocumentActivity document) {
        // The shadow keeps the last URL handed to the web view, so the test checks what would load
        // without any network.
        return shadowOf((WebView) document.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void documentLoadsTalkPageAndItsNightAndTpjsVariants() throws Exception {
        CitationDocumentActivity talk = document(1, 1001);
        // The talk page is asked for by talk ID and citation CID, with a #dest anchor. The
        // progress view stays visible because no page finishes loading here.
        assertEquals("http://citation-index.example/gettalk.php?H=y&ID=1001&CID=1#dest", loaded(talk));
        assertEquals(View.VISIBLE, talk.findViewById(R.id.loadProgress).getVisibility());
        set("night_mode", true);
        // Night mode takes effect for documents opened after it is set. Talk id 270301 loads a
        // static page named after 301 rather than the talk script.
        assertEquals("http://citation-index.example/mstpjs/stpjs301.html", loaded(document(3, 270301)));
        // For an ordinary talk, night mode adds M=n to the query.
        assertEquals("http://citation-index.example/gettalk.php?H=y&ID=1002&CID=4&M=n#dest", loaded(document(4, 1002)));
        talk.findViewById(R.id.citationsButton).performClick();
        assertTrue(talk.isFinishing());
    }

    @Test
    public void documentLinksSyncTheIndexAndOpenScripturesInGospelLibrary() throws Exception {
        CitationDocumentActivity document = document(1, 1001);
        WebView web = document.findViewById(R.id.webview);
        // A sync link is handled by the app itself (true), and opens the citation list for the
        // book and chapter in its path.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://citation-index.example/sync/ot/gen/1"));
        Intent sync = Device.nextStarted(1000);
        assertEquals(CitationListActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals("101", sync.getStringExtra("cla_b"));
        assertEquals("1", sync.getStringExtra("cla_c"));

        String scripture = "http://scriptures.lds.org/en/gen/1/1";
        // Without the scripture app installed, the link is left to the web view (false) and a
        // toast suggests installing the app.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, scripture));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("For improved scripture display, install the Gospel Library app."));

        PackageInfo gospelLibrary = new PackageInfo();
        gospelLibrary.packageName = "org.lds.ldssa";
        // The shadow package manager makes the package appear installed, and the same link now
        // becomes a view intent.
        shadowOf(document.getPackageManager()).installPackage(gospelLibrary);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, scripture));
        Intent open = Device.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://org.lds.ldssa", open.getDataString());
        // The extras are built from the link's path: a book path that includes its volume, plus
        // the verse as an int.
        assertEquals("en/ot/gen/1/1", open.getStringExtra("url"));
        assertEquals(1, open.getIntExtra("verse", 0));
    }
}
