/*
 * Tests CitationsProvider through the application's ContentResolver on a content database built at
 * sci/sci.16.db before each test and removed afterwards. One test covers queries on the books list
 * and on a single book by id, MIME types, update and delete. The other checks that insert throws
 * and that an unknown path gets null, zero or an IllegalArgumentException.
 */
package edu.byu.scriptures15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import edu.byu.scriptures15.provider.CitationsProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CitationsProvider over the content database /sdcard/sci/sci.16.db. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private static final Uri BOOKS = Uri.parse("content://edu.byu.scriptures15/books");
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Device.wipe(Device.SCI);
        // The core builder's database is placed under the content database's name, so the provider
        // finds it.
        Device.buildCore(new File(Device.SCI, "sci.16.db"));
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        Device.wipe(Device.SCI);
    }

    @Test
    public void queryGetTypeUpdateAndDeleteWorkOnContentDatabase() {
        assertTrue(CitationsProvider.contentDBAvailable());
        Cursor all = resolver.query(BOOKS, new String[] { "id", "grid_name" }, null, null, "id");
        // The built database holds 99 books; id 101 is Genesis with 50 chapters.
        assertEquals(99, all.getCount());
        all.close();
        Uri genesis = Uri.withAppendedPath(BOOKS, "101");
        Cursor one = resolver.query(genesis, new String[] { "full_name", "num_chapters" }, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("Genesis", one.getString(0));
        assertEquals(50, one.getInt(1));
        one.close();

        assertEquals("vnd.android.cursor.dir/vnd.ldssci.books", resolver.getType(BOOKS));
        assertEquals("vnd.android.cursor.item/vnd.ldssci.citation",
                resolver.getType(Uri.parse("content://edu.byu.scriptures15/citation/3")));

        ContentValues values = new ContentValues();
        values.put("grid_name", "Gn");
        // Updating through the single-book URI changes exactly that one row.
        assertEquals(1, resolver.update(genesis, values, null, null));
        Cursor renamed = resolver.query(genesis, new String[] { "grid_name" }, null, null, null);
        renamed.moveToFirst();
        assertEquals("Gn", renamed.getString(0));
        renamed.close();
        Uri citations = Uri.parse("content://edu.byu.scriptures15/citation");
        // All seven citations of book 101 are removed by the selection; the single-citation URI
        // that follows deletes nothing here.
        assertEquals(7, resolver.delete(citations, "book_id=?", new String[] { "101" }));
        assertEquals(0, resolver.delete(Uri.withAppendedPath(citations, "1"), null, null));
    }

    @Test
    public void insertAndUnknownUrisAreRefused() {
        try {
            // Insert has to throw; any RuntimeException counts.
            resolver.insert(BOOKS, new ContentValues());
            fail("insert was accepted");
        } catch (RuntimeException expected) {
        }
        Uri unknown = Uri.parse("content://edu.byu.scriptures15/verses");
        // An unknown path returns null from query and 0 from delete, but getType throws.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
        try {
            resolver.getType(unknown);
            fail("getType answered an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
    }
}
